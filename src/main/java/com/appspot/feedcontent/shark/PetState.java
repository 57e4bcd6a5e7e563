package com.appspot.feedcontent.shark;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Holds the pet's stats in memory and writes each change to the same preference keys that
 * UpdateService decays.
 */
public final class PetState {
	//Pet state values
	private int dirty = 50;
	private int hunger = 50;
	private int energy = 50;
	private int health = 50;
	private String petName = "Sharkee";
	private SharedPreferences preferences;
	private boolean sleeps = false;
	 
	/**
	 * Call this before any setter, because the setters write through the preferences stored here.
	 */
	public final void load(SharedPreferences preferences)
	{
		this.preferences = preferences;
		health = preferences.getInt(UpdateService.HEALTH, 50);
		hunger = preferences.getInt(UpdateService.HUNGER, 50);
		dirty = preferences.getInt(UpdateService.DIRTY, 50);
		sleeps = preferences.getBoolean(UpdateService.ASLEEP, false);
		// A missing name keeps the current value, which is Sharkee on a new object.
		petName = preferences.getString(UpdateService.PET_NAME, petName);
	}
	/**
	 * @return the petName
	 */
	public final String getPetName() {
		return petName;
	}
	/**
	 * @param petName the petName to set
	 */
	public final void setPetName(String petName) {
		this.petName = petName;
		final Editor editor = preferences.edit();
		editor.putString(UpdateService.PET_NAME, this.petName);
		editor.commit();
	}
	/**
	 * @return the dirty
	 */
	public final int getDirty() {
		return dirty;
	}
	/**
	 * @param dirty the dirty to set
	 */
	public final void setDirty(int dirty) {
		this.dirty = dirty;
		// Only an upper bound of 100 is applied here; zero is enforced only by UpdateService.
		if (this.dirty > 100)
		{
			this.dirty = 100;
		}
		final Editor editor = preferences.edit();
		editor.putInt(UpdateService.DIRTY, this.dirty);
		// commit writes synchronously, so the next alarm tick reads the new value.
		editor.commit();
	}
	/**
	 * @return the hunger
	 */
	public final int getHunger() {
		return hunger;
	}
	/**
	 * @param hunger the hunger to set
	 */
	public final void setHunger(int hunger) {
		this.hunger = hunger;
		if (this.hunger > 100)
		{
			this.hunger = 100;
		}
		final Editor editor = preferences.edit();
		editor.putInt(UpdateService.HUNGER, this.hunger);
		editor.commit();
	}
	/**
	 * @return the health
	 */
	public final int getHealth() {
		return health;
	}
	/**
	 * @param health the health to set
	 */
	public final void setHealth(int health) {
		this.health = health;
		if (this.health > 100)
		{
			this.health = 100;
		}
		final Editor editor = preferences.edit();
		editor.putInt(UpdateService.HEALTH, this.health);
		editor.commit();
	}
	/**
	 * @return the sleeps
	 */
	public final boolean getSleeps() {
		return sleeps;
	}
	/**
	 * @param sleeps the sleeps to set
	 */
	public final void setSleeps(boolean sleeps) {
		this.sleeps = sleeps;
		final Editor editor = preferences.edit();
		editor.putBoolean(UpdateService.ASLEEP, this.sleeps);
		editor.commit();
		
	}
	
}
