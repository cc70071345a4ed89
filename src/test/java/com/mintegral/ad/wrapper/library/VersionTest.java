/*
 * Checks the version name, and that Version gives the code 100000000 for the name v_1.0.0.
 */
package com.mintegral.ad.wrapper.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionTest {

    @Test
    public void codeComesFromTheName() {
        assertEquals("v_1.0.0", Version.getVersionName());
        assertEquals(100000000, Version.getVersionCode());
    }
}
