package LormeVel;

import java.util.Vector;

/**
 * A tokenizer for a typical JSON-like path "$['x']['y'][3]"
 */
class PathTokenizer {
	/**
	 * Vector used to store the parsed tokens for the path
	 */
	private Vector<String> tokens	= null;
	
	/**
	 * Position of the current token
	 */
	private int pos	= 0;

	/**
	 * Set path to be processed and parses it.
	 * Resets the token index to 0
	 * 
	 * @param p Path expression
	 */
	public void setPath( String p ) {
		// p must not be null because tokenize calls length() on it. An empty path leaves no
		// tokens.
		this.tokens	= tokenize( p );
		this.pos	= 0;
	}

	/**
	 * Retrieves the next token in the path expression
	 * 
	 * @return Next token, or null if there is none
	 */
	public String next() {
		// Returns null once all tokens are read, or before any path is set.
		String value = null;

		if ( tokens != null ) {
			if ( this.hasNext() ) {
				value = tokens.get( pos++ );
			}
		}

		return value;
	}
	
	/**
	 * Checks if the path has one or more tokens remaining
	 * @return True if it does have
	 */
	public boolean hasNext() {
		return tokens != null && this.pos < tokens.size();
	}

	/**
	 * Splits a path into tokens; both user['name'] and user.name are accepted.
	 * Bracketed parts are kept with their brackets unless single-quoted,
	 * ".." becomes a token of its own.
	 * 
	 * @param expr Path expression to be tokenized.
	 * @return Ordered list of tokens
	 */
	private static Vector<String> tokenize( String expr ) {
		// Example: "$['x']['y'][3]" gives "$", "x", "y", "[3]", and "a.b..c" gives "a", "b", "..",
		// "c".
		Vector<String> tokens = new Vector<String>();
		int lastDot	= 0;			//start index of the current token
		int length	= expr.length();
		int i;
		char cPrev = '0';			//previous character
		char c;

		if( length > 0 ) {
			for( i = 0; i < length; i++ ) {
				c = expr.charAt( i );

				switch(c) {
				case '[':
					// Text before a '[' becomes its own token; lastDot then points at the bracket.
					if ( i - lastDot > 0 ) {
						tokens.add( Settings.substring( expr, lastDot, i) );
						lastDot	= i;
					}
					break;
				case ']':
					if ( cPrev=='\'' ) {
						// Quoted key: lastDot + 2 skips "['" and i - 1 drops the closing quote.
						tokens.add( Settings.substring( expr, lastDot + 2, i - 1 ) );
					}
					else {
						tokens.add( Settings.substring( expr, lastDot, i + 1 ) );
					}
					lastDot = i + 1;
					break;
				case '.':
					// While the token starts with '[', dots belong to the key, so "['a.b']" yields
					// "a.b".
					if ( expr.charAt( lastDot ) == '[' ) {
						break;			//a dot inside a bracketed key
					}
					// A second dot directly after another adds ".." instead of an empty token.
					if ( cPrev=='.' ) {
						tokens.add( ".." );
					}
					else if ( i - lastDot > 0 ) {
						tokens.add( Settings.substring( expr, lastDot, i) );
					}
					lastDot = i + 1;
					break;
				}

				cPrev = c;
			}

			// Text after the last separator becomes the final token.
			if ( lastDot < length ) {
				tokens.add( Settings.substring( expr, lastDot) );
			}
		}

		return tokens;
	}
}
