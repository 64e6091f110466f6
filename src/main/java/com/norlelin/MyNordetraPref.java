/*
 * Reads and writes six boolean flags, each under its own key in one SharedPreferences object that
 * the constructor opens. Each setter takes the write lock, commits one putBoolean, then releases
 * the lock. Each getter takes the read lock, reads its key with a default of false, then releases
 * the lock. Reads through the same instance can overlap, but a write blocks every other access
 * through it.
 */
package com.norlelin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Boolean settings kept in the private preferences file "NordetraKeyboardPref". The lock belongs to
 * this instance, so separate instances do not exclude each other.
 */
public class MyNordetraPref {

	/**
	 * Opened once in the constructor and shared by all twelve accessors.
	 */
	private SharedPreferences preferences;
	/**
	 * Guards only a single read or a single commit, so a get followed by a set is not atomic as a
	 * pair.
	 */
	private ReentrantReadWriteLock reentrantReadWriteLock;
	private Context context;

	public MyNordetraPref(Context context) {
		this.context = context;
		reentrantReadWriteLock = new ReentrantReadWriteLock();
		preferences = context.getSharedPreferences(
				"NordetraKeyboardPref",
				Context.MODE_PRIVATE);
	}

	public void setAutoCompleteValue(boolean value) {

		ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock
				.writeLock();
		writeLock.lock();
		// commit() writes to storage before it returns, so the write lock is held for the whole
		// disk write and readers on this instance wait for it.
		preferences.edit()
				.putBoolean("isAutoComplete", value).commit();

		writeLock.unlock();
	}

	public boolean isAutoCompleteValue() {

		ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock
				.readLock();
		readLock.lock();
		// A key that has never been written reads as false, so each getter returns false until its
		// setter has stored true.
		boolean isEnabled = preferences.getBoolean("isAutoComplete",
				false);
		readLock.unlock();
		return isEnabled;
	}
	
	public void setDatabaseValue(boolean value) {

		ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock
				.writeLock();
		writeLock.lock();
		preferences.edit()
				.putBoolean("isdb", value).commit();

		writeLock.unlock();
	}

	public boolean isDatabaseValue() {

		ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock
				.readLock();
		readLock.lock();
		// The key "isdb" belongs only to this getter and setDatabaseValue, so the spelling must
		// match in both.
		boolean isEnabled = preferences.getBoolean("isdb",false);
		readLock.unlock();
		return isEnabled;
	}
	
	public void setAutoCapsValue(boolean value) {

		ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock
				.writeLock();
		writeLock.lock();
		preferences.edit()
				.putBoolean("isAutoCaps", value).commit();

		writeLock.unlock();
	}

	public boolean isAutoCapsValue() {

		ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock
				.readLock();
		readLock.lock();
		boolean isEnabled = preferences.getBoolean("isAutoCaps",
				false);
		readLock.unlock();
		return isEnabled;
	}

	public void setEnglishUs(boolean isEnglishUs) {
		ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock
				.writeLock();
		writeLock.lock();
		preferences.edit()
				.putBoolean("EnglishUs", isEnglishUs).commit();
		writeLock.unlock();
	}

	public boolean isEnglishUs() {
		ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock
				.readLock();
		readLock.lock();
		// Unlike the other keys, "EnglishUs" has no "is" prefix, and it must be read with exactly
		// this spelling.
		boolean isEnglishUs = preferences.getBoolean("EnglishUs",false);
		readLock.unlock();
		return isEnglishUs;
	}

	public void setIsUpgrade(boolean isUpgrade) {
		ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock
				.writeLock();
		writeLock.lock();
		preferences.edit()
				.putBoolean("isUpgrade", isUpgrade).commit();
		writeLock.unlock();
	}

	public boolean isUpgrade() {
		ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock
				.readLock();
		readLock.lock();
		boolean isUpgrade = preferences.getBoolean("isUpgrade",false);
		readLock.unlock();
		return isUpgrade;
	}

	public void setConjunct(boolean isConjunct) {
		ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock
				.writeLock();
		writeLock.lock();
		preferences.edit()
				.putBoolean("isConjunct", isConjunct).commit();
		writeLock.unlock();
	}

	public boolean isConjunct() {
		ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock
				.readLock();
		readLock.lock();
		// Only setConjunct writes "isConjunct", so this value stays false until that method stores
		// true.
		boolean isConjunct = preferences.getBoolean("isConjunct",false);
		readLock.unlock();
		return isConjunct;
	}

}
