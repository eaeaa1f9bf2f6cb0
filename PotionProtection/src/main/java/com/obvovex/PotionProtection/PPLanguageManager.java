/*
 * Sends player-facing text, taking lines from the langCONFIG section loaded from lang.yml and
 * falling back to the caller's defaults when the key has no entry. Both send methods accept any
 * object and deliver only to a Player or another CommandSender, logging the class name in any
 * other case. Errors raised inside are caught and logged, not passed to the caller.
 */
package com.obvovex.PotionProtection;

import java.util.List;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PPLanguageManager {
	Logger log = Logger.getLogger("Minecraft");
	public PotionProtection plugin;
	
	//Constructor method!
	PPLanguageManager(PotionProtection plugin)
	{
		this.plugin = plugin;
	}
	
	/**
	 * An empty or absent list under messID selects defaultMessages, and each line is sent as a
	 * separate message.
	 */
	@SuppressWarnings("unused")
	public void sendMessages(Object player, String messID, List<String> defaultMessages)
	{
		try {
			List<String> messages;
			if((messages = plugin.configManager.langCONFIG.getStringList(messID)).size() <= 0)
			{
				messages = defaultMessages;
			}
			if(player instanceof Player)
			{
				Player p = (Player)player;
				for(String message : messages) {
					p.sendMessage(message);
				}
				return;
			}
			if(player instanceof CommandSender)
			{
				CommandSender p = (CommandSender)player;
				for(String message : messages) {
					p.sendMessage(message);
				}
				return;
			}
			log.info("[PotionProtection] Failed to send messages to class: "+player.getClass().getName());
		} catch (Throwable e) {
			log.info("[PotionProtection] EXCEPTION sending messages! Class: "+player.getClass().getName());
			e.printStackTrace();
		}
	}
	
	/**
	 * A null or empty string under messID selects defaultMessage.
	 */
	@SuppressWarnings("unused")
	public void sendMessage(Object player, String messID, String defaultMessage)
	{
		try {
			String message;
			if((message = plugin.configManager.langCONFIG.getString(messID)) == null || message.length() <= 0)
			{
				message = defaultMessage;
			}
			if(player instanceof Player)
			{
				((Player)player).sendMessage(message);
			} else if(player instanceof CommandSender) {
				((CommandSender)player).sendMessage(message);
			} else {
				log.info("[PotionProtection] Failed to send message to class: "+player.getClass().getName());
			}
		} catch (Throwable e) {
			log.info("[PotionProtection] EXCEPTION sending message! Class: "+player.getClass().getName());
			e.printStackTrace();
		}
	}
	
	public String parseMessage(String input, String args)
	{
		return input;
	}
	
}
