/* Stand-in for the JD Kepler extra-parameter bag (not served by any registry here). */
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
