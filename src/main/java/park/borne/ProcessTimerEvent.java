package park.borne;

/**
 * Composants de la borne appelés à chaque cycle du ScanThread.
 */
public interface ProcessTimerEvent {
    /**
	 * Traitement d'un cycle.
	 */
    public void doTimer();
}
