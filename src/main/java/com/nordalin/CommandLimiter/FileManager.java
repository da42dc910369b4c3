/*
 * Sets up and persists the plugin's files under plugins/CommandLimiter, relative to the server's
 * working directory. createFiles makes the folder, an empty data file and a default properties
 * file when missing; CommandLimiter then reads the properties itself and calls loadData. Player
 * data is the whole list of per-player maps, saved and read with Java object serialization.
 */
package com.nordalin.CommandLimiter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class FileManager {

	//file names
	static String data = "CL.data";
	static String properties = "CommandLimiter.properties";

	//files
	public static File clFolder = new File("plugins/CommandLimiter");
	public static File dataFile = new File(clFolder, data);
	public static File propertiesFile = new File(clFolder, properties);

	//Create necessary files
	public static void createFiles()
	{
		// mkdir makes only the last folder, so plugins must already exist for this to succeed.
		if(!clFolder.exists()) {clFolder.mkdir();}
		// An empty serialized list gives loadData a readable file on the first start.
		if(!dataFile.exists()) {writeData(new ArrayList<HashMap<String,String>>());}
		if(!propertiesFile.exists())
		{
			try {
				FileWriter fw = new FileWriter(propertiesFile);
				PrintWriter out = new PrintWriter(fw,true);
				out.println("#===CommandLimiter Properties File===");
				out.println("");
				out.println("#GENERAL PROPERTIES");
				out.println("no-uses-left=%DARKRED% [CMDLimiter] Sorry, you cannot use %COMMAND% again because you have %USES% left.");
				out.println("used-once=%GREEN%[CMDLimiter] You have used %COMMAND% successfully. You have %USES% uses left.");
				out.println("error=%DARKRED%[CMDLimiter] An error has occurred. Try reloading this plugin after changes to the properties file.");
				out.println("valid-colors=%BLACK%, %DARKBLUE%, %DARKGREEN%, %TEAL%, %DARKRED%, %PURPLE%, %GOLD%, %GRAY%, %DARKGRAY%, %BLUE%, %GREEN%, %AQUA%, %RED%, %PINK%, %YELLOW%, %WHITE%");
				out.println("");
				out.println("#COMMANDS");
				out.println("#(Be sure to delete the sample commands!)");
				// Properties keys end at an unescaped space, so the backslash keeps the words in
				// one key such as /cl reload, which is then matched as a prefix of the typed
				// message.
				out.println("#Note: If you wish to limit a command with an argument such as /cl reload, put a backslash before the space!");
				out.println("/samplecommand=put-limit-here");
				out.println("/sample\\ command\\ with\\ spaces=put-limit-here");
				// Keys starting with / become limited commands; the value is each new player's
				// starting count.
				out.println("/pl=5");
				out.close();
				fw.close();
			}
			catch (IOException e){CommandLimiter.log.info("[CMDLimiter] Error creating properties file: " + e.getMessage());}
		}
	}

	//Load the data file
	@SuppressWarnings("unchecked")
	public static ArrayList<HashMap<String, String>> loadData()
	{
		ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();
		// A missing or unreadable file yields an empty list rather than null.
		if(dataFile.exists())
		{
			try (FileInputStream in = new FileInputStream(dataFile); ObjectInputStream ois = new ObjectInputStream(in)) {
				al = (ArrayList<HashMap<String, String>>) ois.readObject();
			}
			catch (Exception e)
			{
				CommandLimiter.log.info("[CMDLimiter] Error loading data file: " + e.getMessage());
			}
		}
		return al;
	}

	//Write the data file
	public synchronized static void writeData(ArrayList<HashMap<String, String>> data)
	{
		if(dataFile.exists())
		{
			dataFile.delete();
		}
		try (FileOutputStream out = new FileOutputStream(dataFile); ObjectOutputStream oos = new ObjectOutputStream(out)) {
			oos.writeObject(data);
		}
		catch (IOException e){CommandLimiter.log.info("[CMDLimiter] Error saving data file: " + e.getMessage());}
	}

}
