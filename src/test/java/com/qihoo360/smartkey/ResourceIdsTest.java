package com.qihoo360.smartkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The R the build generates for the app gives each resource the id the committed R classes give it.
 */
public class ResourceIdsTest {

	@Test
	public void committedIdsAreKept() throws Exception {
		Path sources = Paths.get("src/main/java");
		List<Path> committed;
		try (Stream<Path> files = Files.walk(sources)) {
			committed = files.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
		}
		assertEquals(25, committed.size());
		int compared = 0;
		for (Path file : committed) {
			String name = sources.relativize(file).toString().replace('/', '.').replace(".java", "");
			for (Class<?> type : Class.forName(name).getDeclaredClasses()) {
				Class<?> generated;
				try {
					generated = Class.forName(R.class.getName() + "$" + type.getSimpleName());
				} catch (ClassNotFoundException e) {
					continue;
				}
				for (Field field : type.getDeclaredFields()) {
					if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					try {
						Field twin = generated.getField(field.getName());
						assertEquals(name + "." + type.getSimpleName() + "." + field.getName(), field.getInt(null), twin.getInt(null));
						compared++;
					} catch (NoSuchFieldException e) {
						// not defined in res/ yet
					}
				}
			}
		}
		assertTrue(compared > 0);
	}
}
