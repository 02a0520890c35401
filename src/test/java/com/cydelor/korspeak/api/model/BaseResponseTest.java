/*
 * Parses response envelopes with Jackson and checks how BaseResponse exposes result, message, and
 * values as a list or as a single object.
 */
package com.cydelor.korspeak.api.model;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseResponseTest {
    /**
     * Lets the test JSON use single quotes by swapping each one for a double quote before parsing.
     * A quote inside a value would be swapped too.
     */
    private static BaseResponse parse(String json) throws Exception {
        return new ObjectMapper().readValue(json.replace('\'', '"'), BaseResponse.class);
    }

    @Test
    public void resultListAndValueFollowTheEnvelope() throws Exception {
        // An unknown field such as x inside a list element still yields the parsed CountryInfo.
        BaseResponse list = parse("{'result':'true','values':[{'cntryNo':'82','x':1}]}");
        assertTrue(list.isResult());
        assertEquals("82", list.getList(CountryInfo.class).get(0).getCntryNo());
        // When values is an array, getValue gives null. When values is an object, getList gives an
        // empty list.
        assertNull(list.getValue(CountryInfo.class));
        BaseResponse value = parse("{'result':'false','message':'no','values':{'cntryNo':'1'}}");
        assertFalse(value.isResult());
        assertEquals("no", value.getMessage());
        assertEquals("1", value.getValue(CountryInfo.class).getCntryNo());
        assertTrue(value.getList(CountryInfo.class).isEmpty());
        // TRUE in upper case reads as false. A null or missing values still gives an empty list.
        assertFalse(parse("{'result':'TRUE','values':null}").isResult());
        assertTrue(parse("{'result':'true'}").getList(CountryInfo.class).isEmpty());
    }
}
