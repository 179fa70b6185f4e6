package de.galdalio.trainer.util;

import de.jalmero.util.config.AbstractConfigComponent;
import de.jalmero.util.config.Config;
import de.jalmero.util.config.ConfigComponentHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrainerUtil {

	private final static Logger logger = LoggerFactory.getLogger(TrainerUtil.class);
	/**
	 * This thread is never started. It only serves as the probe in isShuttingDown, where it is
	 * registered and removed again at once.
	 */
	private final static Thread DUMMY_HOOK = new Thread();

	/**
	 * Displays a dialog, containing the specified message and a checkbox.
	 * The checkbox state is bound to the given configuration key and
	 * committed to the configuration when the dialog is closed.
	 * 
	 * @param title The dialog's title
	 * @param htmlMessage The HTML message to be displayed
	 * @param configKey The configuration key bound to the checkbox
	 * @param config The configuration itself
	 * @param parent The parent component
	 */
	public static void showDeactivateableDialog(String title, String htmlMessage, String configKey, Config config, Component parent){
		JCheckBox checkBox = new JCheckBox();
		// The checkbox shows the stored flag for configKey, and hands back the text "true" or
		// "false" for the handler to store.
		AbstractConfigComponent<JCheckBox> checkBoxComponent = new AbstractConfigComponent<JCheckBox>(checkBox, config, configKey) {

			@Override
			public String getComponentValue() {
				return getComponent().isSelected() ? "true" : "false";
			}

			@Override
			protected void displayConfigValue() {
				getComponent().setSelected(config.getBool(key));
			}
		};
		ConfigComponentHandler handler = new ConfigComponentHandler();
		handler.addConfigComponent(checkBoxComponent);

		Box checkBoxRow = Box.createHorizontalBox();
		checkBoxRow.add(new JLabel(TrainerTextResources.getString("SELECTION_LABEL_CARD_BOX_WARNINGS_SHOW_MESSAGE")));
		checkBoxRow.add(Box.createRigidArea(new Dimension(5, 0)));
		checkBoxRow.add(checkBoxComponent.getComponent());
		checkBoxRow.setAlignmentX(Box.LEFT_ALIGNMENT);
		// Pinning minimum and maximum to the preferred size keeps the vertical BoxLayout from
		// stretching this row. All rows share LEFT_ALIGNMENT so they line up on the left edge.
		checkBoxRow.setMaximumSize(checkBoxRow.getPreferredSize());
		checkBoxRow.setMinimumSize(checkBoxRow.getPreferredSize());

		JTextPane pane = TrainerHtmlUtil.createHtmlPane(htmlMessage);
		pane.setAlignmentX(Box.LEFT_ALIGNMENT);
		pane.setMaximumSize(pane.getPreferredSize());
		pane.setMinimumSize(pane.getPreferredSize());

		Box contentBox = Box.createVerticalBox();
		contentBox.add(pane);
		contentBox.add(Box.createRigidArea(new Dimension(0, 8)));
		contentBox.add(checkBoxRow);
		contentBox.add(Box.createRigidArea(new Dimension(0, 15)));

		// showMessageDialog is modal and returns only after the dialog is closed, so commit stores
		// the user's final choice.
		JOptionPane.showMessageDialog(parent, contentBox, title, JOptionPane.INFORMATION_MESSAGE);
		handler.commit();
	}

	/**
	 * Writes a serializable object to the specified file
	 * 
	 * @param object The serializable object
	 * @param file The file to store the object in
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void writeObjectToFile(Object object, File file) throws FileNotFoundException, IOException{
		// FileOutputStream truncates an existing file before anything is written. The object
		// stream is closed first, then the file stream.
		try(FileOutputStream fileStream = new FileOutputStream(file);
				ObjectOutputStream objectStream = new ObjectOutputStream(fileStream)){
			objectStream.writeObject(object);
		}
	}

	/**
	 * Reads a serializable object from the specified file
	 * 
	 * @param file The file containing a serialized object instance
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object readObjectFromFile(File file) throws FileNotFoundException, IOException, ClassNotFoundException{
		try(FileInputStream fileStream = new FileInputStream(file);
				ObjectInputStream objectStream = new ObjectInputStream(fileStream)){

			// Only the first object in the file is read, and the caller has to cast it.
			return objectStream.readObject();
		}
	}

	/**
	 * Loads the specified properties file, but does not change the default files.
	 * If the file does not exist or is in an invalid format, this will be logged.
	 * Afterwards, the default content will be returned.
	 * 
	 * @param file Some .xml properties file
	 * @param resourcePathForDefaults The path of a fine that shall serve as defaults, e.g. "de/galdalio/trainer/util/configuration/Default.xml".
	 * This parameter can be set to null.
	 * 
	 * @return A Properties object containing the file's content if everything went fine, or the defaults if not.
	 */
	public static Properties loadPropertiesFile(File file, String resourcePathForDefaults) {

		Properties defaultResult = new Properties();
		if(resourcePathForDefaults != null){
			// getResourceAsStream returns null for a missing resource. loadFromXML then throws,
			// the catch takes it, and the defaults stay empty. A null resource is not closed by
			// try-with-resources.
			try(InputStream resourceAsStream = TrainerUtil.class.getClassLoader().getResourceAsStream(resourcePathForDefaults)){
				defaultResult.loadFromXML(resourceAsStream);
			}catch(Exception e){
				logger.info("Could not read defaults from internal file (" + resourcePathForDefaults + "). Using empty defaults.");
			}
		}

		return loadPropertiesFile(file, defaultResult);
	}

	/**
	 * Loads the specified properties file, but does not change the default files.
	 * If the file does not exist or is in an invalid format, this will be logged.
	 * Afterwards, the default content will be returned.
	 * 
	 * @param file Some .xml properties file
	 * @param defaults The default file content returned, if the file cannot be parsed
	 * 
	 * @return A Properties object containing the file's content if everything went fine, or the defaults if not.
	 */
	public static Properties loadPropertiesFile(File file, Properties defaults){

		Properties result;

		// The defaults are linked, not copied. getProperty falls back to them for missing keys,
		// but they never become entries of the result itself.
		if(defaults == null)
			result = new Properties();
		else
			result = new Properties(defaults);

		try(FileInputStream fileStream = new FileInputStream(file)){

			// If the file is missing or malformed, the exception is only logged, and the result
			// still answers from the defaults.
			result.loadFromXML(fileStream);

		}catch(Exception e){
			logger.info("Could not read properties from file (" + file.getAbsolutePath() + "). Reading defaults...");
		}

		return result;
	}

	/**
	 * Stores the given properties in the specified .xml properties file.
	 * If the file does not exist yet, this will be logged and the file will be created.
	 * 
	 * @param file Some .xml properties file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void storePropertiesFile(File file, Properties props) throws FileNotFoundException, IOException{

		// This check only decides the log message. FileOutputStream creates a missing file or
		// truncates an existing one either way.
		if(!file.exists())
			logger.info("File " + file.getName() + " not found. A new one will be created.");

		try(FileOutputStream fileStream = new FileOutputStream(file)){

			// Only the table's own entries are written, not its defaults. The null comment writes
			// no comment element.
			props.storeToXML(fileStream, null);

		}
	}

	/**
	 * Returns whether the system is currently shutting down or not.
	 * This can be used to prevent the triggering of file handling operations
	 * that might trigger exceptions while the system is performing a shutdown operation
	 * 
	 * @return True if the system is currently shutting down
	 */
	public static boolean isShuttingDown(){
		try {
			// Registering a hook throws IllegalStateException once the JVM has begun shutting
			// down, so the exception itself is the answer. Removing the hook right away keeps the
			// probe from running at exit.
			Runtime.getRuntime().addShutdownHook(DUMMY_HOOK);
			Runtime.getRuntime().removeShutdownHook(DUMMY_HOOK);
		} catch (IllegalStateException e) {
			return true;
		}
		return false;
	}

	/**
	 * Starts the specified jar file with the system's current java executable
	 * 
	 * @param file The jar file to be started
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static boolean startJarWithCurrentJava(File file) throws IOException, URISyntaxException {
		return startJarWithCurrentJava(file, null);
	}

	/**
	 * Starts the specified jar file with the system's current java executable
	 * 
	 * @param file The jar file to be started
	 * @param argument An argument to be added, if not null
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static boolean startJarWithCurrentJava(File file, String argument) throws IOException, URISyntaxException {
		// java.home points to the running runtime, so the child runs on the same Java as this
		// process.
		String javaCommand = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

		//The application may be started from IDE or a jar
		if(file.getName().endsWith(".jar")){
			//Build command
			List<String> command = new ArrayList<>();
			command.add(javaCommand);
			command.add("-jar");
			command.add(file.getPath());
			// An empty argument is left out rather than passed on as an empty string.
			if(argument != null && !"".equals(argument)){
				command.add(argument);
			}

			// The joined string is only for the log. Each list element reaches the process as one
			// argument, so spaces in the path are not split.
			logger.debug("Starting jar file with this command: "+String.join(" ", command));

			ProcessBuilder builder = new ProcessBuilder(command);
			// getParentFile is null for a bare file name, and the child then inherits this
			// process's working directory.
			builder.directory(file.getParentFile());
			// The child is neither waited for nor read from, so true only means it was launched.
			builder.start();
			return true;
		}else{
			logger.info("Application was not startet as jar file. Can't restart.");
			return false;
		}
	}

}
