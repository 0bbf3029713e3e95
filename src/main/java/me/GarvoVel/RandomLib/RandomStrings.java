/*
 * Collapses runs of spaces into single spaces by repeated pairwise replacement.
 */
package me.GarvoVel.RandomLib;

public class RandomStrings {
	
	public String multipleTrim(String text){
		for(int i = 0; i < text.length(); i++){
			text = text.replace("  ", " ");
		}
		return text;
	}

}
