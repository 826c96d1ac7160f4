package LormeVel;

/**
 * Represents a tagged value.
 */
public class TaggedPair extends TaggedValue {
	/**
	 * Creates a <code>TaggedPair</code> instance from two objects.
	 */
	public TaggedPair(Object first, Object second) {
		super(first, second, 8);
		
		// 0xC0 sets both class bits of a BER identifier, which is the private class.
		this.setTagClass(0xC0);
	}
}
