package com.ez.workspace.mu.client.wizard;

import org.eclipse.jface.wizard.WizardPage;

import com.ez.workspace.mu.client.commands.CreateSharedPrjCommand;

/**
 * The page of the new project wizard that gives the project's folders. The plug-in of the project's kind fills its
 * project info (saveDataToModel) and makes the command that creates the project (initCommand).
 */
public abstract class FoldersPage extends WizardPage {

	/** The command that creates the project, made by initCommand. */
	protected CreateSharedPrjCommand command;

	/**
	 * The command stays null until initCommand makes it.
	 */
	protected FoldersPage(String pageName) {
		super(pageName);
	}

	/** Saves the page's fields into the project info. */
	public abstract void saveDataToModel();

	/**
	 * Makes the command from the settings page and the project info.
	 * 
	 * @return whether the command was made
	 */
	protected abstract boolean initCommand();

	/**
	 * Null until initCommand has made the command.
	 */
	public CreateSharedPrjCommand getCommand() {
		return command;
	}
}
