package mat.i2c.master;

import mat.simul.SimAccesParkingI2c;

/**
 * Double derivation: la classe herite de la classe d'acces au bus du parking
 * (SimAccesParkingI2c) et implemente l'interface BusI2c pour garantir la
 * presence des methodes publiques de communication avec le bus
 */
public class AccesBusI2c extends SimAccesParkingI2c implements BusI2c
{

}
