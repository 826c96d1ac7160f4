/*
 * Holds a byte array together with a read position that starts at zero.
 */
package LormeVel;

class ByteCursor {

	byte [] data;
	int	position;
	
	public ByteCursor() {

		position = 0;
	}
}
