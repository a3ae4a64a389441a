//Stand-in for Bukkit's plug-in manager: finds the @EventHandler methods of listeners and hands each event to those that take it.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private record Handler(Listener listener, Method method, int priority, int depth) {
	}

	private final List<Handler> handlers = new ArrayList<Handler>();

	//Handlers run lowest priority first and MONITOR last; at one priority, those of the narrower event type run first
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler != null) {
				int depth = 0;
				for (Class<?> type = method.getParameterTypes()[0]; type != null; type = type.getSuperclass()) {
					depth--;
				}
				handlers.add(new Handler(listener, method, handler.priority().ordinal(), depth));
			}
		}
		handlers.sort(Comparator.comparingInt(Handler::priority).thenComparingInt(Handler::depth));
	}

	//Every handler whose parameter accepts the event gets it, cancelled or not; one that throws is printed and the rest go on
	public void callEvent(Event event) {
		for (Handler h : handlers) {
			if (h.method().getParameterTypes()[0].isInstance(event)) {
				try {
					h.method().invoke(h.listener(), event);
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace(Bukkit.getServer().out);
				} catch (IllegalAccessException e) {
					e.printStackTrace(Bukkit.getServer().out);
				}
			}
		}
	}
}
