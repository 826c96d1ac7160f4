/*
 * Receives progress reports as a numeric code with a message.
 */
package LormeVel;

public interface ProgressCallback {
   void report(int code, String message);
}
