/*
 * Builds the main window: a title and icon from the resources, a help menu whose one item opens
 * the latest-version dialog, and a centred label with the model's question count. The
 * LatestVersionHandler is set after construction because the handler itself is built with the
 * frame. The menu action reads the field only when clicked, so the handler must be set before the
 * user can click, as main does before showing the frame.
 */
package de.galdalio.trainer;

import de.galdalio.trainer.util.TrainerTextResources;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Das Hauptfenster des Trainers.
 */
public class TrainerFrame extends JFrame
{
	private static final long serialVersionUID = 1L;

	private LatestVersionHandler latestVersionHandler;

	public TrainerFrame(TrainerModel model)
	{
		super(TrainerTextResources.getString("MAIN_TITLE"));
		setIconImage(new ImageIcon(TrainerMain.class.getResource("/de/galdalio/trainer/resources/images/logo_small.png")).getImage());
		// Closing disposes the window instead of exiting, so the windowClosed listener added in
		// TrainerMain still runs.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JMenuItem latestVersionItem = new JMenuItem(TrainerTextResources.getString("MENU_LATEST_VERSION"));
		latestVersionItem.addActionListener(e -> latestVersionHandler.showLatestVersionDialog());
		JMenu helpMenu = new JMenu(TrainerTextResources.getString("MENU_HELP"));
		helpMenu.add(latestVersionItem);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(helpMenu);
		setJMenuBar(menuBar);

		add(new JLabel(TrainerTextResources.getStringWithSubstitution("MAIN_QUESTION_COUNT",
				String.valueOf(model.getAllQuestions().getQuestionCount())), SwingConstants.CENTER));
		setPreferredSize(new Dimension(640, 480));
		pack();
		setLocationRelativeTo(null);
	}

	public void setLatestVersionHandler(LatestVersionHandler latestVersionHandler)
	{
		this.latestVersionHandler = latestVersionHandler;
	}

	/**
	 * Zeigt eine Meldung im EDT an und führt danach <code>afterClose</code> aus.
	 */
	public void showMessageDialog(String title, Object message, int messageType, Icon icon, Runnable afterClose)
	{
		// invokeLater queues the dialog on the event thread even when called from it. afterClose
		// runs only after the modal dialog is dismissed, which lets callers chain messages one
		// after another.
		SwingUtilities.invokeLater(() -> {
			JOptionPane.showMessageDialog(this, message, title, messageType, icon);
			afterClose.run();
		});
	}
}
