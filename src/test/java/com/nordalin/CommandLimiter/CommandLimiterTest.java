package com.nordalin.CommandLimiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.StandInServer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the plug-in through the stand-in server, in surefire's scratch folder under target/. */
class CommandLimiterTest {
	private static final Logger LOG = Logger.getLogger("Minecraft");
	/**
	 * Each line is split on spaces into the args onCommand receives; one per subcommand, so the
	 * permission tests cover every branch.
	 */
	private static final String[] SUBCOMMANDS = {"reload", "purge Steve", "info Steve", "set Steve /pl 1"};
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/**
	 * Printing each log record's message sends the plug-in's log lines into the same buffer as
	 * chat and console output, so both can be asserted in one string.
	 */
	private final Handler logToOut = new Handler() {
		public void publish(LogRecord record) { System.out.println(record.getMessage()); }
		public void flush() {}
		public void close() {}
	};
	private StandInServer server;

	@BeforeEach
	void startEmpty() throws Exception {
		// listFiles returns null when the folder does not exist yet, as on the very first run,
		// hence the null check in the loop.
		File[] files = FileManager.clFolder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) files[i].delete();
		// Autoflush makes each println reach the buffer at once; UTF-8 matches the decoding in
		// printed, which the section sign in colour codes needs.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		// Without this the logger's parent handlers would also print each record, outside the
		// buffer.
		LOG.setUseParentHandlers(false);
		// The handler is attached before start so the enable message is captured; the first test
		// reads printed() without calling run.
		LOG.addHandler(logToOut);
		start();
	}

	@AfterEach
	void restore() {
		System.setOut(stdout);
		LOG.removeHandler(logToOut);
	}

	private void start() throws Exception {
		// A real start is a new JVM, where the plug-in's static command list begins empty.
		CommandLimiter.commands.clear();
		server = new StandInServer();
	}

	private String run(String... lines) {
		// Clearing first means the returned text holds only the output of these lines.
		buffer.reset();
		for (String line : lines) server.handle(line);
		return printed();
	}

	private String printed() {
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the stored value of command for the entry whose Name matches exactly, or null when
	 * no entry has that name.
	 */
	private static String saved(String name, String command) {
		for (HashMap<String, String> entry : FileManager.loadData()) {
			if (entry.get("Name").equals(name)) return entry.get(command);
		}
		return null;
	}

	private static String properties() throws Exception {
		// ISO-8859-1 maps each byte to one char, so reading, editing and writing the file back
		// keeps every other byte unchanged.
		return new String(Files.readAllBytes(FileManager.propertiesFile.toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	void enableWritesDefaultFilesAndTakesSlashKeys() throws Exception {
		assertTrue(printed().contains("[CMDLimiter] CommandLimiter version 1.0 is enabled.\n"));
		assertTrue(properties().contains("\n/pl=5\n"));
		assertTrue(FileManager.dataFile.exists());
		assertEquals(3, CommandLimiter.commands.size());
		assertTrue(CommandLimiter.commands.contains("/sample command with spaces"));
	}

	@Test
	void firstLoginCreatesOneEntryWithDefaults() {
		assertTrue(run("login Steve").contains("Created data entry for new user Steve\n"));
		assertEquals("5", saved("Steve", "/pl"));
		assertFalse(run("login steve").contains("Created data entry"));
		assertEquals(1, FileManager.loadData().size());
	}

	@Test
	void useCountsDownAndPrefixOrOtherCaseCountsUnderCommand() {
		run("login Steve");
		assertEquals("[Steve] \u00a7a[CMDLimiter] You have used /pl successfully. You have 4 uses left.\n"
				+ "Steve issued server command: /pl\n", run("chat Steve /pl"));
		assertEquals("4", saved("Steve", "/pl"));
		assertTrue(run("chat Steve /plugins").contains("You have used /pl successfully. You have 3 uses left."));
		assertEquals("3", saved("Steve", "/pl"));
		assertTrue(run("chat Steve /PL").contains("You have used /pl successfully. You have 2 uses left."));
	}

	@Test
	void zeroUsesDeniesAndCancelsEveryTime() {
		run("login Steve", "cl set Steve /pl 1", "chat Steve /pl");
		String denied = "[Steve] \u00a74 [CMDLimiter] Sorry, you cannot use /pl again because you have 0 left.\n";
		// No "issued server command" line follows, so the event was cancelled; repeating it shows
		// the count stays at 0.
		assertEquals(denied, run("chat Steve /pl"));
		assertEquals(denied, run("chat Steve /pl"));
		assertEquals("0", saved("Steve", "/pl"));
	}

	@Test
	void notANumberGivesErrorAndIgnoredOrUnknownPlayersAreNotCounted() {
		run("login Steve", "op Alex", "login Alex");
		assertTrue(run("chat Steve /samplecommand").endsWith("[Steve] \u00a74[CMDLimiter] An error has occurred. Try reloading"
				+ " this plugin after changes to the properties file.\nSteve issued server command: /samplecommand\n"));
		// Alex is an operator, so hasPermission is true, and the use is not counted: the saved
		// value stays 5.
		assertEquals("Alex issued server command: /pl\n", run("chat Alex /pl"));
		assertEquals("5", saved("Alex", "/pl"));
		// Bob never logged in, so he has no entry and nothing is counted.
		assertEquals("Bob issued server command: /pl\n", run("chat Bob /pl"));
	}

	@Test
	void clAloneShowsHelp() {
		assertTrue(run("cl").startsWith("\u00a74CommandLimiter \u00a76made by Acme Devs.\n"));
	}

	@Test
	void reloadAddsNewCommandToEntriesAndKeepsCounts() throws Exception {
		run("login Steve", "chat Steve /pl");
		Files.write(FileManager.propertiesFile.toPath(), (properties() + "/home=3\n").getBytes(StandardCharsets.ISO_8859_1));
		assertTrue(run("cl reload").contains("Reloading CommandLimiter...\n"));
		String info = run("cl info Steve");
		assertTrue(info.contains("\u00a7a/home | 3\n"));
		assertTrue(info.contains("\u00a7a/pl | 4\n"));
		assertTrue(run("op Alex", "chat Alex /cl reload").contains("[Alex] \u00a7aReloaded CommandLimiter version 1.0\n"));
	}

	@Test
	void purgeResetsEntryToDefaults() {
		run("login Steve", "chat Steve /pl");
		assertEquals("\u00a7aSteve was purged from the data.\n", run("cl purge Steve"));
		assertTrue(run("cl info Steve").contains("\u00a7a/pl | 5\n"));
		assertEquals("\u00a74Could not find player to purge!\n", run("cl purge Nobody"));
	}

	@Test
	void infoListsEveryCommand() {
		run("login Steve");
		String info = run("cl info Steve");
		assertTrue(info.startsWith("\u00a7aPlayer: Steve\n\u00a7aCommand | Limit\n"));
		assertTrue(info.contains("\u00a7a/pl | 5\n"));
		assertTrue(info.contains("\u00a7a/samplecommand | put-limit-here\n"));
		// Two header lines plus one line for each of the three commands gives 5.
		assertEquals(5, info.split("\n").length);
		assertEquals("Could not find player!\n", run("cl info Nobody"));
	}

	@Test
	void setStoresAbsoluteLimitAndRefusesBadInput() {
		run("login Steve");
		// The sign is dropped: -3 is stored as 3.
		assertEquals("\u00a7aSet /pl to 3 for player Steve!\n", run("cl set Steve /pl -3"));
		assertTrue(run("cl info Steve").contains("\u00a7a/pl | 3\n"));
		assertEquals("Could not parse the number provided.\n", run("cl set Steve /pl three"));
		assertEquals("\u00a74Could not find command /x.\n", run("cl set Steve /x 2"));
		assertEquals("\u00a74Unable to find player x.\n", run("cl set x /pl 2"));
	}

	@Test
	void wrongNumberOfWordsGivesSyntax() {
		assertEquals("Incorrect syntax. This command requires a player to purge.\n", run("cl purge"));
		assertEquals("Incorrect syntax. Command should be: /cl info [name]\n", run("cl info"));
		run("op Alex");
		assertEquals("[Alex] \u00a74Incorrect syntax. Command should be: /cl set [name] [/cmd] [#]\n", run("chat Alex /cl set Steve /pl"));
	}

	@Test
	void unknownSubcommandShowsUsage() {
		// onCommand returns false for an unknown subcommand, so dispatch prints the usage text
		// from plugin.yml.
		assertEquals(server.description.getCommands().get("cl").get("usage") + "\n", run("cl foo"));
	}

	@Test
	void editedTemplatesShapeMessagesAfterReload() throws Exception {
		run("login Steve");
		// The regex replaces the whole used-once line up to its newline, leaving the rest of the
		// file intact.
		String edited = properties().replaceAll("\nused-once=[^\n]*", "\nused-once=%BLUE%%COMMAND% used, %USES% left%RED%!");
		Files.write(FileManager.propertiesFile.toPath(), edited.getBytes(StandardCharsets.ISO_8859_1));
		run("cl reload");
		assertTrue(run("chat Steve /pl").startsWith("[Steve] \u00a79/pl used, 4 left\u00a7c!\n"));
	}

	@Test
	void disableWritesDataThatNextStartReads() throws Exception {
		run("login Steve", "chat Steve /pl", "cl set Steve /pl 2");
		// Reset here so only the disable output is checked.
		buffer.reset();
		server.stop();
		assertTrue(printed().contains("[CMDLimiter] CommandLimiter version 1.0 is disabled.\n"));
		// Clears the static command list and enables the plug-in again, reading the data written
		// on disable.
		start();
		assertTrue(run("cl info Steve").contains("\u00a7a/pl | 2\n"));
	}

	@Test
	void everySubcommandRefusesPlayerWithoutNode() {
		for (String sub : SUBCOMMANDS) {
			// Bob was never made an operator, so hasPermission returns false for every node.
			assertEquals("[Bob] \u00a74Sorry you do not have permission to do that.\n", run("chat Bob /cl " + sub));
		}
	}

	@Test
	void everySubcommandRefusesOtherSenders() {
		final StringBuilder got = new StringBuilder();
		// A sender that is neither a Player nor the console; it collects each message so the last
		// one can be checked.
		CommandSender block = new CommandSender() {
			public void sendMessage(String message) { got.append(message).append('\n'); }
		};
		for (String sub : SUBCOMMANDS) {
			// Called directly because handle only ever creates players or uses the console sender.
			server.plugin.onCommand(block, new Command("cl"), "cl", sub.split(" "));
			assertTrue(got.toString().endsWith("This command is only for players and console.\n"));
		}
	}
}
