/*
 * Loads ChannelConfig's constants under Robolectric and checks that two are non-empty and that two
 * pairs which carry the same value stay equal.
 */
package app.live.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelConfigTest {

    @Test
    public void theConstantsLoadAndTheSharedLiteralsAgree() {
        assertFalse(ChannelConfig.encodedValue1.isEmpty());
        assertFalse(ChannelConfig.encodedValue14.isEmpty());
        // Comparing each pair catches one member being changed without the other.
        assertEquals(ChannelConfig.encodedValue4, ChannelConfig.encodedValue2);
        assertEquals(ChannelConfig.encodedValue10, ChannelConfig.encodedValue6);
    }
}
