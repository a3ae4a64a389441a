/*
 * Enforces the game's rules through Bukkit event handlers that act only while the plugin's playing
 * flag is set and the event happens in the game world w. Role checks compare the event's player by
 * reference against the plugin's merlin, mordred and king fields and its knights, sorcerers and
 * souls collections. Spells spend experience levels as magic points. Two damage handlers share the
 * plugin's damage field to cancel hits between allies, hold Mordred at 10 health, and turn
 * would-be deaths into souls through makeSoul. The move handler starts a game once more than four
 * players are queued: it copies the map, loads the world and schedules the start after a
 * countdown.
 */
package plugin.Merlin;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.LargeFireball;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class MerlinEvents implements Listener {

	//Reference to main class
	private Merlin plugin;
	public MerlinEvents (Merlin plugin) {
		this.plugin = plugin;
	}
	
	//Player interacts with item
	@EventHandler(priority = EventPriority.HIGHEST)
	public void interact(PlayerInteractEvent event) {
		// Outside a running game, or outside the game world, this handler leaves the event
		// untouched.
		if (plugin.playing && event.getPlayer().getWorld() == plugin.w) {
			
			Player player = event.getPlayer();
			ItemStack item = player.getItemInHand();
			
			// Only actions other than left clicks can cast, meaning right clicks on air or blocks
			// and physical actions. Left clicks are cancelled at the end.
			if (event.getAction() != Action.LEFT_CLICK_BLOCK && event.getAction() != Action.LEFT_CLICK_AIR) {
				
				//Interaction for Merlin
				if (player == plugin.merlin) {
					
					//Cast fireball
					if (item.equals(plugin.getFireball())) {
						// Levels act as magic points, and level > cost-1 means level >= cost. With
						// a cost of 5, Merlin at level 5 casts and drops to 0, while at level 4
						// nothing happens.
						if (plugin.merlin.getLevel() > plugin.config.getInt("MagicPoints.Merlin.NormalCastCost")-1) {
							plugin.merlin.setLevel(plugin.merlin.getLevel()-plugin.config.getInt("MagicPoints.Merlin.NormalCastCost"));
							plugin.merlin.launchProjectile(LargeFireball.class);
						}
					}
					
					//Cast Soul Frenzy
					if (item.equals(plugin.getFrenzy())) {
						if (plugin.merlin.getLevel() > plugin.config.getInt("MagicPoints.Merlin.FrenzyCastCost")-1) {
							// The frenzy needs at least one soul. Otherwise the levels and the
							// item are kept and Merlin is told there are none.
							if (plugin.souls.size() > 0) {
								plugin.merlin.setLevel(plugin.merlin.getLevel()-plugin.config.getInt("MagicPoints.Merlin.FrenzyCastCost"));
								// Removing the held stack means the frenzy can be cast only once
								// per stack.
								plugin.merlin.getInventory().removeItem(item);
								// While this flag is set, the damage and chat handlers let souls
								// hit other players and chat to the whole world, until the task
								// below clears it.
								plugin.soulfrenzy = true;
								//Reveal souls to all players in the world
								for (Player p : plugin.w.getPlayers()) {
									for (Player p2 : plugin.souls) {
										p.showPlayer(p2);
									}
								}
								//Announce the Soul Frenzy
								for (Player p : plugin.w.getPlayers()) {
									p.sendRawMessage(ChatColor.YELLOW + "You hear a shriek as a " +
											ChatColor.AQUA + ChatColor.BOLD + "Soul Frenzy" + ChatColor.YELLOW + " begins...");
								}
								
								//Disable Frenzy after 60 seconds
								new BukkitRunnable() {
									// Runs 1200 ticks later, which is 60 seconds at Bukkit's 20
									// ticks per second. It reads the souls collection at that
									// moment, so players who became souls during the frenzy are
									// hidden too.
									@Override
									public void run() {
										
										plugin.soulfrenzy = false;
										
										//Hide souls again, leaving them visible only to each other
										for (Player p : plugin.souls) {
											for (Player p2 : plugin.w.getPlayers()) {
												p2.hidePlayer(p);
											}
										}
										// Hiding every soul from every player in the world also
										// hides souls from each other. This second pass shows each
										// soul to every other soul, and the p != p2 check skips a
										// soul showing itself.
										for (Player p : plugin.souls) {
											for (Player p2 : plugin.souls) {
												if (p != p2) {
													p.showPlayer(p2);
												}
											}
										}
										//Announce the end of the Soul Frenzy
										for (Player p : plugin.w.getPlayers()) {
											p.sendRawMessage(ChatColor.YELLOW + "The " + ChatColor.AQUA + ChatColor.BOLD + "Soul Frenzy" +
											ChatColor.YELLOW + " has ended!");
										}
										
									}
								}.runTaskLater(plugin, 1200);
							}
							
							else {
								event.getPlayer().sendRawMessage(ChatColor.RED + "No souls to revive at this time.");
							}
						}
					}
				}
				
				//Interaction for Mordred
				if (player == plugin.mordred) {
					
					//Cast fireball
					if (item.equals(plugin.getFireball())) {
						if (plugin.mordred.getLevel() > plugin.config.getInt("MagicPoints.Mordred.NormalCastCost")-1) {
							plugin.mordred.setLevel(plugin.mordred.getLevel()-plugin.config.getInt("MagicPoints.Mordred.NormalCastCost"));
							plugin.mordred.launchProjectile(LargeFireball.class);
						}
					}
					
					//Cast witherskull
					if (item.equals(plugin.getWitherskull())) {
						// The wither skull uses Mordred's NormalCastCost key, so it costs the same
						// as his fireball.
						if (plugin.mordred.getLevel() > plugin.config.getInt("MagicPoints.Mordred.NormalCastCost")-1) {
							plugin.mordred.setLevel(plugin.mordred.getLevel()-plugin.config.getInt("MagicPoints.Mordred.NormalCastCost"));
							plugin.mordred.launchProjectile(WitherSkull.class);
						}
					}
				}
				
				//Interaction for Sorcerers
				for (Player p : plugin.sorcerers) {
					// A sorcerer launches SmallFireball, while Merlin and Mordred launch
					// LargeFireball.
					if (player == p) {
						
						//Cast small fireball
						if (item.equals(plugin.getFireball())) {
							if (p.getLevel() > plugin.config.getInt("MagicPoints.Sorcerers.NormalCastCost")-1) {
								p.setLevel(p.getLevel()-plugin.config.getInt("MagicPoints.Sorcerers.NormalCastCost"));
								p.launchProjectile(SmallFireball.class);
							}
						}
					}
				}
				
			}
			
			//Disable left clicking
			if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
				// Cancelled only after the spell checks, so a left click never casts and is itself
				// blocked in the game world.
				event.setCancelled(true);
			}
			if (event.getAction() == Action.LEFT_CLICK_AIR) {
				event.setCancelled(true);
			}
			
		}
		
	}
	
	//Player interact with entitiy
	@EventHandler(priority = EventPriority.MONITOR)
	public void entityInteract(PlayerInteractEntityEvent event) {
		// Runs at MONITOR priority, last in order, and only sends a message without changing the
		// event.
		if (plugin.playing && event.getPlayer().getWorld() == plugin.w) {
			//Souls will notify other players when they right click
			for (Player p : plugin.souls) {
				// Lets a soul signal its presence to any player it right-clicks.
				if (event.getPlayer() == p && event.getRightClicked() instanceof Player) {
					((Player) event.getRightClicked()).sendRawMessage(ChatColor.GRAY + "" + ChatColor.ITALIC + "You feel a presence...");
				}
			}
		}
	}
	
	//Block dropping items
	@EventHandler(priority = EventPriority.HIGHEST)
	public void itemDrop(PlayerDropItemEvent event) {
		if (plugin.playing && event.getPlayer().getWorld() == plugin.w) {
			// Cancelled for every player in the game world, whatever their role.
			event.setCancelled(true);
		}		
	}
	
	//Block hits between allied players
	@EventHandler(priority = EventPriority.HIGHEST)
	public void playerDamage(EntityDamageByEntityEvent event) {
		
		// Recorded before the world check, so the shared field holds the latest hit's amount even
		// outside the game. Each rule below sets it to 0 when it cancels or caps the hit.
		plugin.damage = event.getDamage();
		
		if (plugin.playing && event.getEntity().getWorld() == plugin.w) {
			
			// Runs once per player in the world. The role checks inside act only on the iteration
			// where the hit entity is that player. The sorcerer check repeats on every iteration
			// with the same result.
			for (Player p : plugin.w.getPlayers()) {
				if (event.getEntity() == p) {
					
					//Arthur cannot be hit by Merlin or knights
					if (event.getEntity() == plugin.king) {
						if (event.getDamager() == plugin.merlin) {
							plugin.damage = 0;
							event.setCancelled(true);
						}
						for (Player p2 : plugin.knights) {
							if (event.getDamager() == p2) {
								plugin.damage = 0;
								event.setCancelled(true);
							}
						}
					}
					//Merlin cannot be hit by Arthur or knights
					if (event.getEntity() == plugin.merlin) {
						if (event.getDamager() == plugin.king) {
							plugin.damage = 0;
							event.setCancelled(true);
						}
						for (Player p2 : plugin.knights) {
							if (event.getDamager() == p2) {
								plugin.damage = 0;
								event.setCancelled(true);
							}
						}
					}
					//Mordred cannot drop below 10 health unless hit with Excalibur
					if (event.getEntity() == plugin.mordred) {
						// A hit from a player holding Excalibur bypasses the floor, and any other
						// damager is capped. For example, Mordred at 14 health taking 6 would fall
						// to 8, which is below 10, so the damage becomes 0 and his health is set
						// to 10.
						if (!(event.getDamager() instanceof Player && ((Player) event.getDamager()).getItemInHand().equals(plugin.getExcalibur()))) {
							if (plugin.mordred.getHealth()-plugin.damage < 10) {
								plugin.damage = 0;
								event.setDamage(plugin.damage);
								plugin.mordred.setHealth(10);
							}
						}
					}
				}
				
				//Sorcerers cannot hit anyone
				for (Player p2 : plugin.sorcerers) {
					// A sorcerer's hit is cancelled whoever the target is.
					if (event.getDamager() == p2) {
						plugin.damage = 0;
						event.setCancelled(true);
					}
				}
			}
			//Knights cannot be hit by Arthur or Merlin
			for (Player p2 : plugin.knights) {
				if (event.getEntity() == p2) {
					if (event.getDamager() == plugin.king) {
						plugin.damage = 0;
						event.setCancelled(true);
					}
					if (event.getDamager() == plugin.merlin) {
						plugin.damage = 0;
						event.setCancelled(true);
					}
				}
			}
			//Souls cannot be hit, and can only hit during a Soul Frenzy
			for (Player p2 : plugin.souls) {
				// Souls take no damage from entity hits at any time.
				if (event.getEntity() == p2) {
					plugin.damage = 0;
					event.setCancelled(true);
				}
				if (event.getDamager() == p2) {
					// Outside a frenzy, every hit by a soul is cancelled. During one, a soul's
					// hits land only on players outside the Arthur, Merlin and knight roles.
					if (!plugin.soulfrenzy) {
						plugin.damage = 0;
						event.setCancelled(true);
					}
					else {
						//Arthur, Merlin and knights stay immune
						if (event.getEntity() == plugin.king) {
							plugin.damage = 0;
							event.setCancelled(true);
						}
						if (event.getEntity() == plugin.merlin) {
							plugin.damage = 0;
							event.setCancelled(true);
						}
						for (Player p3 : plugin.knights) {
							if (event.getEntity() == p3) {
								plugin.damage = 0;
								event.setCancelled(true);
							}
						}
					}
				}
			}
		}
	}
		
	//Handle damage and deaths in the game world
	@EventHandler(priority = EventPriority.HIGHEST)
	public void damage(EntityDamageEvent event) {
		
		// Refreshed from this event first, so the death test below uses this event's amount, or 0
		// once an earlier rule has zeroed it. A hit that the entity-hit handler cancelled does no
		// damage, so it is left alone here.
		plugin.damage = event.getDamage();
		
		if (plugin.playing && !event.isCancelled() && event.getEntity().getWorld() == plugin.w) {
			//Keep Mordred at 10 health or more against anything but direct attacks
			if (event.getEntity() == plugin.mordred) {
				// Direct attacks are left to the entity-hit handler, which applies the same floor
				// unless the attacker holds Excalibur. Falls, fire, projectiles and other causes
				// are capped here.
				if (event.getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK) {
					if (plugin.mordred.getHealth()-plugin.damage < 10) {
						plugin.damage = 0;
						event.setDamage(plugin.damage);
						plugin.mordred.setHealth(10);
					}
				}
			}
			//Make all souls immune
			for (Player p : plugin.souls) {
				if (event.getEntity() == p) {
					plugin.damage = 0;
					event.setCancelled(true);
				}
			}
			for (Player p : plugin.w.getPlayers()) {
				//Check for player death
				if (event.getEntity() == p) {
					// A hit that would leave less than 1 health is replaced by becoming a soul.
					// For example, 4 health minus 3.5 damage gives 0.5, so the player is announced
					// slain, passed to makeSoul, and the damage is cancelled. Zeroed damage from
					// the Mordred floor or soul immunity keeps those players out of this branch
					// while their health is at least 1.
					if (p.getHealth()-plugin.damage < 1) {
						Bukkit.broadcastMessage(p.getDisplayName() + ChatColor.RED + " has been " + ChatColor.DARK_RED + "slain" + ChatColor.RED + "!");
						plugin.makeSoul(p);
						event.setCancelled(true);
					}
				}
			}
		}
	}
	
	//Filter chat into global or whisper mode
	@EventHandler(priority = EventPriority.HIGHEST)
	public void playerChat(AsyncPlayerChatEvent event) {
		// Only souls' messages are rerouted. Chat from living players passes through unchanged.
		if (plugin.playing && event.getPlayer().getWorld() == plugin.w) {
			
			//Souls are sent to whisper when Frenzy not in use
			for (Player p : plugin.souls) {
				if (event.getPlayer() == p) {
					if (!plugin.soulfrenzy) {
						for (Player p2 : plugin.souls) {
							// Outside a frenzy, the message goes only to souls, prefixed with the
							// sender's name.
							p2.sendRawMessage(ChatColor.GRAY + "Soul " + event.getPlayer().getName() + ": " + event.getMessage());
						}
					}
					else {
						for (Player p2 : plugin.w.getPlayers()) {
							p2.sendRawMessage(ChatColor.GRAY + "Soul " + event.getPlayer().getName() + ": " + event.getMessage());
						}
					}
					// Cancelling stops normal delivery, so the message reaches only the players
					// sent it above.
					event.setCancelled(true);
				}
			}
		}
	}
	
	//Player leaving
	@EventHandler(priority = EventPriority.HIGHEST)
	public void playerLeave(PlayerQuitEvent event) {
		
		Player p = event.getPlayer();
		
		//Remove player from queue if not playing Merlin, or quitting outside the game world during the countdown
		if (!plugin.playing || p.getWorld() != plugin.w) {
			//Remove player from queue
			for (Player p2 : plugin.joined) {
				if (p == p2) {
					// Breaking right after the removal stops iterating over a collection that was
					// just changed, which standard collections would otherwise report with a
					// ConcurrentModificationException.
					plugin.joined.remove(event.getPlayer());
					break;
				}
			}
		}
		
		else {
			//Handle player quitting the game of Merlin
			if (event.getPlayer().getWorld() == plugin.w) {
				// During a game, only quits from the game world are handled: stats are returned,
				// the player is removed from the queue, and handlePlayerLoss runs, in that order.
				plugin.returnStats(p);
				plugin.joined.remove(p);
				plugin.handlePlayerLoss(p);
			}
		}
	}
	
	//Game starting when enough players join
	@EventHandler(priority = EventPriority.MONITOR)
	public void playerMove(PlayerMoveEvent event) {
		// Checked on every player movement. More than four queued means at least five players. The
		// playing flag set below stops later moves from starting a second countdown.
		if (!plugin.playing && plugin.joined.size() > 4 && !plugin.announcedStart) {
			
			//Copy the region and save
			World custommap = Bukkit.getServer().createWorld(new WorldCreator(plugin.config.getString("Plugin.CustomMapSaveName")));
			File custommapfile = custommap.getWorldFolder();
			
			try {
				// Copies the custom map's region folder into MerlinGame/region inside the server's
				// world container. An IOException is printed and the start carries on.
				plugin.copyDirectory(new File(custommapfile, "region"), new File (new File (Bukkit.getWorldContainer(), "MerlinGame"), "region"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			//Create standard world
			plugin.w = Bukkit.getServer().createWorld(new WorldCreator(plugin.config.getString("Worlds.GeneratedGameWorldName")));
			
			
			//Set Camelot and sorcerer camp
			plugin.camelot = new Location(plugin.w, plugin.config.getInt("SpawnCoordinates.CamelotX"),
					plugin.config.getInt("SpawnCoordinates.CamelotY"), plugin.config.getInt("SpawnCoordinates.CamelotZ"));
			plugin.sorcerercamp = new Location(plugin.w, plugin.config.getInt("SpawnCoordinates.SorcererCampX"),
					plugin.config.getInt("SpawnCoordinates.SorcererCampY"), plugin.config.getInt("SpawnCoordinates.SorcererCampZ"));
			
			// Set before the countdown, so the other handlers already apply game rules in w while
			// it runs.
			plugin.playing = true;
			plugin.w.setDifficulty(Difficulty.PEACEFUL);
			Bukkit.broadcastMessage(plugin.prefix + ChatColor.GREEN + "Starting in " + ChatColor.DARK_GREEN + 
					plugin.config.getInt("Plugin.SecondsToStart") + ChatColor.GREEN + " seconds!");
			
			//Start game after the configured countdown
			new BukkitRunnable() {
				// Runs SecondsToStart*20 ticks later; for example, 30 seconds gives 600 ticks. The
				// queue size is checked again because players may leave during the countdown.
				@Override
				public void run() {
					
					if (plugin.joined.size() > 4) {
						
						for (Player p : plugin.joined) {
							// Each queued player's stats are cleared before movePlayersToCamelot runs.
							plugin.clearStats(p);
						}
						plugin.announcedStart = true;
						plugin.movePlayersToCamelot();
					}
					
					else {
						// The queue fell to four or fewer during the countdown, so the game is not
						// started, and playing is cleared so that a later move can start a new countdown.
						Bukkit.broadcastMessage(plugin.prefix + ChatColor.RED + "Not enough players to start Merlin.");
						plugin.playing = false;
					}
				}
			}.runTaskLater(plugin, (plugin.config.getInt("Plugin.SecondsToStart")*20));
		}
	}
	
}
