/*
 * Checks that VastTimeOffset survives being written to a Parcel and read back through its CREATOR,
 * with and without a unit.
 */
package com.quarilin.ads.video.parser.offset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastTimeOffsetTest {

    /**
     * Writes the offset, rewinds the parcel to position 0 and reads a new instance back.
     */
    private static VastTimeOffset roundTrip(VastTimeOffset offset) {
        Parcel parcel = Parcel.obtain();
        offset.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return VastTimeOffset.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void parcelsWithAndWithoutAUnit() {
        VastTimeOffset read = roundTrip(new VastTimeOffset(VastTimeOffset.OffsetUnit.PERCENTS, 25.5f));
        assertEquals(VastTimeOffset.OffsetUnit.PERCENTS, read.getUnit());
        assertEquals(25.5f, read.getOffset(), 0f);

        // A null unit must come back as null, not as some default unit.
        read = roundTrip(new VastTimeOffset(null, 3000f));
        assertNull(read.getUnit());
        assertEquals(3000f, read.getOffset(), 0f);
        assertEquals(4, VastTimeOffset.CREATOR.newArray(4).length);
    }
}
