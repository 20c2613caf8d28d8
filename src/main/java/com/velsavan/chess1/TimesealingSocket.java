package com.velsavan.chess1;

/**
 * Declares no members. TCPClient loads a class of this name from a different package.
 */
public class TimesealingSocket
{
} // end class
