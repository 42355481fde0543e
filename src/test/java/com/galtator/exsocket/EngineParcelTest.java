package com.galtator.exsocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.exsocket.protocol.ExFileParcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EngineParcelTest {

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel out = Parcel.obtain();
        value.writeToParcel(out, 0);
        byte[] bytes = out.marshall();
        out.recycle();
        Parcel back = Parcel.obtain();
        back.unmarshall(bytes, 0, bytes.length);
        back.setDataPosition(0);
        T result = creator.createFromParcel(back);
        back.recycle();
        return result;
    }

    /** Every field, null ones included, survives the marshalled bytes in both Parcelables. */
    @Test
    public void parcelablesRoundTrip() {
        EngineArgs args = new EngineArgs(7, "v");
        args.type = 3;
        EngineArgs a = roundTrip(args, EngineArgs.CREATOR);
        assertEquals(args.toString(), a.toString());
        assertNull(a.text);

        EngineData data = new EngineData(1, 2, 0, 3, -1,
                Arrays.asList(new ExFileParcel("x")), "d", "tok");
        EngineData d = roundTrip(data, EngineData.CREATOR);
        assertEquals("x", ((ExFileParcel) d.parcels.get(0)).filePath);
        assertEquals(data.toString().replaceAll("parcels=\\[.*?\\]", ""), d.toString().replaceAll("parcels=\\[.*?\\]", ""));
        assertNull(roundTrip(new EngineData(1, 2, 0, 3, -1, null, null, null), EngineData.CREATOR).parcels);
    }

    /** data is read as JSON, else as k=v pairs split on '|'; empty data gives an empty object. */
    @Test
    public void jsonDataReadsJsonOrPairs() {
        EngineData json = new EngineData(1, 38, 0, 0, 0, null, "{\"dw\":720}", null);
        assertEquals(720, json.getJsonData().optInt("dw"));
        EngineData pairs = new EngineData(1, 38, 0, 0, 0, null, "dw=720|dh=1280|bad|capr=1", null);
        assertEquals(1280, pairs.getJsonData().optInt("dh"));
        assertEquals(3, pairs.getJsonData().length());
        assertEquals(0, new EngineData(1, 38, 0, 0, 0, null, null, null).getJsonData().length());
    }

    @Test
    public void statusTextNamesKnownCodesOnly() {
        assertEquals("INSTALL_SUCCESS", EngineData.toStatusText(7, 1, 0));
        assertEquals("", EngineData.toStatusText(7, 999, 0));
    }

    @Test
    public void serialsDoNotRepeat() {
        assertNotEquals(ExConfig.generateSerial(), ExConfig.generateSerial());
    }
}
