/*
 * Drives the panel through its controller as the Options dialog does. A recording DialogDisplayer
 * stands in for the host's, so the messages valid shows can be read back, and NbTestCase keeps the
 * preferences in memory, away from the real user's.
 */
package co.ke.nerdonia.ndzf2modules;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import org.netbeans.junit.MockServices;
import org.netbeans.junit.NbTestCase;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

/**
 * Each test gets a fresh controller, a cleared work directory and empty in-memory preferences, so
 * no test depends on another's stored paths or shown messages.
 */
public class NdZF2ModuleOptionsPanelControllerTest extends NbTestCase {

    private static final String TEMPLATE_MESSAGE = "The Template Directory path is not valid";
    private static final String MODULE_MESSAGE = "The Module Definition file is not valid";
    /**
     * Static because MockServices creates the displayer itself, leaving the test no instance to
     * read from; setUp empties it before each test.
     */
    private static final List<Object> MESSAGES = new ArrayList<>();

    private NdZF2ModuleOptionsPanelController controller;
    private Preferences preferences;
    private File directory;
    private File file;
    private CountDownLatch browseDone;

    public NdZF2ModuleOptionsPanelControllerTest(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        clearWorkDir();
        // Registers the recorder as the default DialogDisplayer, so messages from valid are added
        // to MESSAGES instead of opening a dialog.
        MockServices.setServices(RecordingDialogDisplayer.class);
        MESSAGES.clear();
        preferences = NbPreferences.forModule(NdZF2ModulePanel.class);
        // The zero-key checks in the apply and cancel tests rely on this starting point.
        preferences.clear();
        directory = new File(getWorkDir(), "templates");
        // One real folder and one real file: each tests a valid path and also an invalid one, when
        // a file is given as the template directory or a folder as the module file.
        directory.mkdir();
        file = new File(getWorkDir(), "module.xml");
        file.createNewFile();
        controller = new NdZF2ModuleOptionsPanelController();
    }

    public void testPanelShowsBundleTexts() throws Exception {
        // Two calls return the same component, which shows getPanel builds the panel once and then
        // reuses it.
        assertSame(controller.getComponent(Lookup.EMPTY), controller.getComponent(Lookup.EMPTY));
        assertEquals("NdZF2 Module Options", ((TitledBorder) ((JPanel) field("NdZF2OptionsPanel")).getBorder()).getTitle());
        assertEquals("Template Directory", ((JLabel) field("jLabel1")).getText());
        assertEquals("Module Definition File", ((JLabel) field("jLabel2")).getText());
        assertEquals("Browse...", ((JButton) field("DirectoryBrowseButton")).getText());
        assertEquals("Browse...", ((JButton) field("ModuleDefinitionBrowseButton")).getText());
    }

    public void testUpdateFillsFieldsFromPreferences() throws Exception {
        text("ModuleDefinitionFileTextField").setText("typed");
        preferences.put("TemplateDirectoryPreference", directory.getPath());
        controller.update();
        assertEquals(directory.getPath(), text("TemplateDirectoryTextField").getText());
        // The typed text is replaced by an empty string, so load writes every field even when its
        // preference has no stored value.
        assertEquals("", text("ModuleDefinitionFileTextField").getText());
    }

    public void testTemplateBrowseOpensDirectoriesAtStoredDirectory() throws Exception {
        preferences.put("TemplateDirectoryPreference", getWorkDir().getPath());
        JFileChooser chooser = pressBrowse("DirectoryBrowseButton");
        // Canonical files are compared so that two spellings of the same folder still match.
        assertEquals(getWorkDir().getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
        assertEquals(JFileChooser.DIRECTORIES_ONLY, chooser.getFileSelectionMode());
        answer(chooser, directory);
        assertEquals(directory.getPath(), text("TemplateDirectoryTextField").getText());
    }

    public void testModuleBrowseOpensFilesAtStoredFileFolder() throws Exception {
        preferences.put("ModuleDefinitionPreference", file.getPath());
        JFileChooser chooser = pressBrowse("ModuleDefinitionBrowseButton");
        // For a stored file, the chooser opens in the folder that holds it, here the work
        // directory, and not at the file itself.
        assertEquals(getWorkDir().getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
        assertEquals(JFileChooser.FILES_ONLY, chooser.getFileSelectionMode());
        File chosen = new File(directory, "chosen.xml");
        chosen.createNewFile();
        answer(chooser, chosen);
        assertEquals(chosen.getPath(), text("ModuleDefinitionFileTextField").getText());
    }

    public void testCancelledBrowseStartsInWorkingDirectoryAndKeepsField() throws Exception {
        text("ModuleDefinitionFileTextField").setText("typed");
        JFileChooser chooser = pressBrowse("ModuleDefinitionBrowseButton");
        // With no stored preference, the chooser starts in the process working directory.
        assertEquals(new File(System.getProperty("user.dir")).getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
        answer(chooser, null);
        assertEquals("typed", text("ModuleDefinitionFileTextField").getText());
    }

    public void testValidReportsFirstInvalidPathOnly() throws Exception {
        // Both fields are still empty here, and valid accepts that without showing a message.
        assertTrue(controller.isValid());
        assertEquals(0, MESSAGES.size());
        text("TemplateDirectoryTextField").setText(file.getPath());
        text("ModuleDefinitionFileTextField").setText(directory.getPath());
        // Both paths are wrong, yet only the template message is recorded, so valid stops at the
        // first failure.
        assertFalse(controller.isValid());
        assertEquals(Arrays.asList(TEMPLATE_MESSAGE), MESSAGES);
        MESSAGES.clear();
        text("TemplateDirectoryTextField").setText(directory.getPath());
        assertFalse(controller.isValid());
        assertEquals(Arrays.asList(MODULE_MESSAGE), MESSAGES);
    }

    public void testApplyStoresBothPathsAndReopenShowsThem() throws Exception {
        text("TemplateDirectoryTextField").setText(directory.getPath());
        text("ModuleDefinitionFileTextField").setText(file.getPath());
        controller.applyChanges();
        assertEquals(directory.getPath(), preferences.get("TemplateDirectoryPreference", null));
        assertEquals(file.getPath(), preferences.get("ModuleDefinitionPreference", null));
        // A new controller builds a new panel, so update can fill it only from the stored
        // preferences, as when the dialog is opened again.
        controller = new NdZF2ModuleOptionsPanelController();
        controller.update();
        assertEquals(directory.getPath(), text("TemplateDirectoryTextField").getText());
        assertEquals(file.getPath(), text("ModuleDefinitionFileTextField").getText());
    }

    public void testApplyStoresNothingWhenOnePathIsInvalid() throws Exception {
        text("TemplateDirectoryTextField").setText(directory.getPath());
        text("ModuleDefinitionFileTextField").setText(new File(directory, "missing.xml").getPath());
        controller.applyChanges();
        // store reports the module message itself, so it checks the paths before writing and
        // writes neither path when one fails.
        assertEquals(Arrays.asList(MODULE_MESSAGE), MESSAGES);
        assertEquals(0, preferences.keys().length);
    }

    public void testCancelStoresNothing() throws Exception {
        text("TemplateDirectoryTextField").setText(directory.getPath());
        controller.cancel();
        assertEquals(0, preferences.keys().length);
    }

    private Object field(String name) throws Exception {
        Field field = NdZF2ModulePanel.class.getDeclaredField(name);
        field.setAccessible(true);
        // Reads a private field of the panel by reflection, and gets the same panel each time
        // because the controller caches it.
        return field.get(controller.getComponent(Lookup.EMPTY));
    }

    private JTextField text(String name) throws Exception {
        return (JTextField) field(name);
    }

    // Presses the real button on the event thread, where the modal chooser blocks, and waits for
    // the chooser's dialog to show.
    private JFileChooser pressBrowse(String button) throws Exception {
        JButton browse = (JButton) field(button);
        browseDone = new CountDownLatch(1);
        // invokeLater and not invokeAndWait, since doClick does not return until the modal chooser
        // closes. The latch is counted down only after the handler has finished.
        SwingUtilities.invokeLater(() -> {
            browse.doClick();
            browseDone.countDown();
        });
        // Polls for up to 200 × 50 ms, that is 10 seconds, for a showing JDialog that holds a
        // JFileChooser, and returns that chooser.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog) {
                    for (Component c : ((JDialog) window).getContentPane().getComponents()) {
                        if (c instanceof JFileChooser) {
                            return (JFileChooser) c;
                        }
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No file chooser was shown");
    }

    // Approves the choice, or cancels when it is null, and waits for the handler to return.
    private void answer(JFileChooser chooser, File choice) throws Exception {
        // Runs on the event thread, where Swing components are meant to be changed. Approving or
        // cancelling closes the modal dialog, so doClick can return.
        SwingUtilities.invokeAndWait(() -> {
            if (choice == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFile(choice);
                chooser.approveSelection();
            }
        });
        // Waits for the handler to finish, so the text field has its final value before the test
        // reads it.
        assertTrue(browseDone.await(10, TimeUnit.SECONDS));
    }

    /**
     * Public and static with a no-argument constructor, so MockServices can create it.
     */
    public static final class RecordingDialogDisplayer extends DialogDisplayer {

        @Override
        public Object notify(NotifyDescriptor descriptor) {
            MESSAGES.add(descriptor.getMessage());
            // OK_OPTION is returned straight away, so the panel code that calls notify goes on
            // without a user.
            return NotifyDescriptor.OK_OPTION;
        }

        @Override
        public java.awt.Dialog createDialog(DialogDescriptor descriptor) {
            // Throws, so any attempt by the tested code to build a custom dialog makes the test
            // fail.
            throw new UnsupportedOperationException();
        }
    }
}
