package LormeVel;

/**
 * Represents a tagged value.
 */
public class TaggedPair extends TaggedValue {
	/**
	 * Creates a <code>TaggedPair</code> instance from two objects.
	 */
	public TaggedPair(Object obj1, Object obj2) {
		super(obj1, obj2, 8);
		
		this.setTagClass(0xC0);
	}
}
