//Stand-in for Bukkit's event: what the server does after the handlers is skipped when one cancelled it.
package org.bukkit.event;

public abstract class Event {
	private boolean cancelled = false;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
