package me.GarvoVel.RandomLib;

import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;

public class RandomLists {
	
	/**
	 * Returns what follows the separator on the first line whose part before it is the key, with
	 * colour codes stripped, or null when no line has that key.
	 */
	public static String getValueByKey(List<String> lines, String key, String separator){
		for(String line : lines){
			// The quoted separator matches literally, and limit 2 keeps later separators in the
			// value: "a:b:c" with ":" gives key "a" and value "b:c".
			String[] parts = ChatColor.stripColor(line).split(Pattern.quote(separator), 2);
			if(parts.length == 2 && parts[0].equals(key)){
				return parts[1];
			}
		}
		return null;
	}

}
