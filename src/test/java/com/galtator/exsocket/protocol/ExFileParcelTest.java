package com.galtator.exsocket.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExFileParcelTest {

    /** The exsocket frames carry marshalled Parcels: a path and a null path survive the bytes. */
    @Test
    public void pathSurvivesMarshalledBytes() {
        assertEquals("/sdcard/a.apk", roundTrip(new ExFileParcel("/sdcard/a.apk")).filePath);
        assertNull(roundTrip(new ExFileParcel((String) null)).filePath);
    }

    private static ExFileParcel roundTrip(ExFileParcel in) {
        Parcel out = Parcel.obtain();
        in.writeToParcel(out, 0);
        byte[] bytes = out.marshall();
        out.recycle();
        Parcel back = Parcel.obtain();
        back.unmarshall(bytes, 0, bytes.length);
        back.setDataPosition(0);
        ExFileParcel result = ExFileParcel.CREATOR.createFromParcel(back);
        back.recycle();
        return result;
    }
}
