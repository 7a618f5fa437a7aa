/*
 * Checks that createStrategy(9611) returns a MultiFishEyeProjection with radius 0.745 and vertical
 * direction.
 */
package bcpl.hifieduparentnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.asha.vrlib.common.MDDirection;
import com.asha.vrlib.strategy.projection.MultiFishEyeProjection;

import org.junit.Test;

public class CustomProjectionFactoryTest {

    @Test
    public void mode9611IsTheVerticalFishEyeAndOthersAreNull() {
        CustomProjectionFactory factory = new CustomProjectionFactory();
        MultiFishEyeProjection projection = (MultiFishEyeProjection) factory.createStrategy(9611);
        assertEquals(0.745f, projection.radius, 0f);
        assertEquals(MDDirection.VERTICAL, projection.direction);
        // The neighbouring mode 9610 gets null, not the same projection.
        assertNull(factory.createStrategy(9610));
    }
}
