/*
 * Tests that a Parser built from JSON for the VIN format reads a vehicle number into named fields.
 * It then checks that updating the options from strict to lenient changes how a bad check digit is
 * handled.
 */
package com.belritra.datacapture.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.belritra.datacapture.core.capture.DataCaptureContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    @Test
    public void parsesAVinThroughItsDeserializer() {
        DataCaptureContext context = DataCaptureContext.forLicenseKey("");
        Parser parser = Parser.fromJson(context, "{\"dataFormat\": \"VIN\", \"options\": {\"strict\": true}}");

        // The input is lower case, yet "wmi" is expected upper case. Tenth character "e" maps to
        // 2014 under the VIN year code.
        ParsedData data = parser.parseString("1gnkvgkd4ej123456");
        assertEquals("1GN", data.getFieldsByName().get("wmi").getParsed());
        assertEquals(2014, data.getFieldsByName().get("modelYear").getParsed());
        assertEquals("123456", data.getFieldsByName().get("serialNumber").getRawString());

        // Strict, a wrong check digit is refused; updated to lenient, it is read and flagged.
        assertThrows(IllegalArgumentException.class, () -> parser.parseString("1GNKVGKD5EJ123456"));
        parser.updateFromJson("{\"dataFormat\": \"VIN\", \"options\": {\"strict\": false}}");
        assertEquals(false, parser.parseString("1GNKVGKD5EJ123456").getFieldsByName().get("checkDigit").getParsed());
    }
}
