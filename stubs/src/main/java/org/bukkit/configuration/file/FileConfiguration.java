//Stand-in for Bukkit's configuration file: values and defaults under dotted paths, read and written as nested YAML with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private boolean copyDefaults = false;

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public FileConfiguration options() {
		return this;
	}

	public FileConfiguration copyDefaults(boolean copy) {
		copyDefaults = copy;
		return this;
	}

	//A path missing from the values reads its default
	private Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/**
	 * A value that is not a number gives 0 here, whereas Bukkit falls back to the path's default
	 * when that default is a number.
	 */
	public int getInt(String path) {
		return get(path) instanceof Number n ? n.intValue() : 0;
	}

	/**
	 * Read errors come out unchecked here; Bukkit's load declares IOException and
	 * InvalidConfigurationException.
	 */
	public void load(File file) {
		try (Reader in = new FileReader(file)) {
			flatten("", new Yaml().load(in));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void flatten(String prefix, Map<?, ?> map) {
		if (map != null) {
			map.forEach((key, value) -> {
				if (value instanceof Map<?, ?> inner) {
					flatten(prefix + key + ".", inner);
				} else {
					values.put(prefix + key, value);
				}
			});
		}
	}

	//Writes the values, and with copyDefaults on the defaults that no value overrides
	@SuppressWarnings("unchecked")
	public void save(File file) {
		Map<String, Object> all = new LinkedHashMap<String, Object>(copyDefaults ? defaults : Map.of());
		all.putAll(values);
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		all.forEach((path, value) -> {
			Map<String, Object> map = root;
			String[] keys = path.split("\\.");
			for (int i = 0; i < keys.length - 1; i++) {
				map = (Map<String, Object>) map.computeIfAbsent(keys[i], k -> new LinkedHashMap<String, Object>());
			}
			map.put(keys[keys.length - 1], value);
		});
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer out = new FileWriter(file)) {
			new Yaml(options).dump(root, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
