/*
 * Stand-in for the INI reader of the process-clear library that ProcessClear was taken from,
 * which can't be had here: "[section]" lines open a section, "key=value" lines fill it, and lines
 * starting with ';' or '#' are comments.
 */
package com.qihoo360.mobilesafe.opti.processclear;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class IniProperties {

	private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

	public void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		Map<String, String> section = null;
		for (String line; (line = reader.readLine()) != null;) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.startsWith("[") && line.endsWith("]")) {
				String name = line.substring(1, line.length() - 1).trim();
				section = sections.get(name);
				if (section == null) {
					section = new HashMap<String, String>();
					sections.put(name, section);
				}
			} else if (section != null && eq > 0 && !line.startsWith(";") && !line.startsWith("#")) {
				section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
	}

	/** The value of the key in the section, or null. */
	public String getProperty(String section, String key) {
		Map<String, String> values = sections.get(section);
		return values == null ? null : values.get(key);
	}
}
