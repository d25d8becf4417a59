/*
 * Checks each entry in res/values/public.xml two ways. The field of that type and name in an R
 * class must equal the entry's id, and the resources built for the test must resolve "type/name"
 * to the same id.
 */
package com.dornezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The built resources give every name in public.xml the value that R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void builtResourcesKeepTheValuesOfRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String publicXml = new String(Files.readAllBytes(Paths.get("res/values/public.xml")), "UTF-8");
		// Group 1 is the type, group 2 the name (dots allowed) and group 3 the hex id without its
		// prefix. Entries whose attributes come in another order are not matched.
		Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"([\\w.]+)\" id=\"0x(\\w+)\"").matcher(publicXml);
		int count = 0;
		while (m.find()) {
			String name = m.group(1) + "/" + m.group(2);
			// Dots in resource names become underscores in R field names. parseUnsignedInt also
			// accepts ids above 0x7fffffff.
			assertEquals(name, valueInRJava(m.group(1), m.group(2).replace('.', '_')), Integer.parseUnsignedInt(m.group(3), 16));
			assertEquals(name, Integer.parseUnsignedInt(m.group(3), 16), res.getIdentifier(name, null, "com.dornezo"));
			count++;
		}
		// Requires more than 300 matches, so a public.xml format the pattern no longer matches
		// cannot pass with zero checks.
		assertTrue(count > 300);
	}

	private static int valueInRJava(String type, String field) throws Exception {
		try {
			return Class.forName("com.dornezo.R$" + type).getField(field).getInt(null);
		} catch (NoSuchFieldException e) {
			// A field absent from com.dornezo.R is looked up in the same type of the other
			// module's R. If it is missing there too, the exception fails the test.
			return Class.forName("com.talvetor.imagemodule.R$" + type).getField(field).getInt(null);
		}
	}
}
