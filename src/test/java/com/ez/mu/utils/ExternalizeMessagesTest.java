/*
 * Checks, inside Eclipse, that texts are read from resource bundles: a constant from its package's
 * bundle, a report title by report bundle name, and messages whose placeholders are filled either
 * from an array or from values passed one by one. A missing key or report bundle is expected to
 * give the key wrapped in exclamation marks rather than fail.
 */
package com.ez.mu.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.internal.Messages;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.utils.MappingConstants;
import com.ez.java.project.utils.Utils;

@RunWith(InEclipse.class)
public class ExternalizeMessagesTest {

	@Test
	public void firstCommitTextsComeFromTheirPackageAndReportBundles() {
		assertEquals("Source folders", MappingConstants.SOURCE_FOLDERS); //$NON-NLS-1$
		assertEquals("Third Party Report", Messages.getString4Report("thirdParty18n", "report.title")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void placeholdersAreFilledFromAnArrayAndFromValuesPassedOneByOne() {
		// Both calls must give the same text; the second passes p and q directly under the
		// message's key.
		assertEquals("The repository of project p could not be reached; Imports cannot run.", //$NON-NLS-1$
				Utils.databaseNotReachedMeesage("p", "Imports")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("The repository of project p could not be reached; q cannot run.", //$NON-NLS-1$
				Messages.getString(Utils.class, "databaseNotreached.error.message", "p", "q")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void aMissingKeyOrBundleGivesTheKeyMarked() {
		assertEquals("!no.such.key!", Messages.getString(MappingConstants.class, "no.such.key")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("!no.such.key!", Messages.getString(Utils.class, "no.such.key", "a")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("!report.title!", Messages.getString4Report("noSuchReport", "report.title")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
