// Stand-in for the AdsMogo SDK's server domains; uses the reserved example domains.
package com.adsmogo.util;

import java.util.Arrays;
import java.util.List;

public class AdsMogoRequestDomain {
	public static List<String> getThirdDomains() {
		return Arrays.asList(".com", ".net", ".org");
	}

	public static String getSecondDomain() {
		return "example";
	}
}
