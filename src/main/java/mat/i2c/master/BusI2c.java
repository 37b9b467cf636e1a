/*
 * Declares the bus operations shared by MasterBusI2c and AccesBusI2c, so MasterBusI2c can forward
 * each call and pass back its int result unchanged.
 */
package mat.i2c.master;

/**
* Interface BusI2c definit les methodes publiques d'acces au bus 
*/
public interface BusI2c
{
	public int getClockDelay();
	public void setClockDelay(int delay);
	public int write(int deviceAddr, byte[] b, int start, int len);
	public int read(int deviceAddr, byte[] b, int start, int len);
	public int writeRead(int deviceAddr, byte[] wdata, int wstart,
		int wlen, byte[] rdata, int rstart, int rlen);
	public void setNumeroAcces(int num);
	public void setBusConnexion(boolean connect);
	public int doTrame(byte[] trame);		
}
