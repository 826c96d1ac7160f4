/*
 * Fills several of StateHolder's lists, sets its initialized flag and feeds bytes into its digest.
 * It then checks that reset empties each list, clears the flag and returns the digest to its fresh
 * state.
 */
package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import org.junit.jupiter.api.Test;

class StateHolderTest {
    @Test
    void resetEmptiesListsAndHashState() throws Exception {
        StateHolder holder = new StateHolder();
        holder.firstList.add("a");
        holder.eighthList.add("b");
        holder.ninthList.add("c");
        holder.initialized = true;
        holder.hashState.digest.update(new byte[]{1, 2, 3});

        holder.reset();

        assertTrue(holder.firstList.isEmpty());
        assertTrue(holder.eighthList.isEmpty());
        assertTrue(holder.ninthList.isEmpty());
        assertFalse(holder.initialized);
        // Comparing against a digest of no input shows that the three bytes fed in earlier were
        // discarded.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(), holder.hashState.digest.digest());
    }
}
