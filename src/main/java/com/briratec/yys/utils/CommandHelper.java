package com.briratec.yys.utils;

import android.content.Context;

import com.briratec.yys.YysApplication;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps objects across launches, each in a file of its name in the app's files dir.
 */
public class CommandHelper {

	public static void saveObject(Serializable object, String name) {
		try (ObjectOutputStream out = new ObjectOutputStream(
				YysApplication.getInstance().openFileOutput(name, Context.MODE_PRIVATE))) {
			out.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null when there is no such file or it can't be read.
	 */
	public static Object readObject(String name) {
		try (ObjectInputStream in = new ObjectInputStream(YysApplication.getInstance().openFileInput(name))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}
}
