/*
 * Shows an options panel where the user picks a template directory and a module definition file,
 * and saves both paths as NetBeans module preferences. initComponents builds a titled sub-panel
 * with two rows, each holding a label, a text field and a browse button, arranged by GroupLayout.
 * Each browse button opens a JFileChooser at the stored preference, or the working directory when
 * none is stored, and copies the chosen path into its field. load fills the fields from the
 * preferences. valid checks the typed paths against the filesystem and reports the first problem
 * in a dialog, and store writes both fields back only when valid passes. The pickers, load and
 * store share the two preference keys, so a key renamed in one place breaks the round trip.
 */
package co.ke.nerdonia.ndzf2modules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * Package-private panel built with its controller; the controller calls load, valid and store at
 * the points its options lifecycle requires.
 */
final class NdZF2ModulePanel extends JPanel {

    private final NdZF2ModuleOptionsPanelController controller;

    NdZF2ModulePanel(NdZF2ModuleOptionsPanelController controller) {
        this.controller = controller;
        // An anonymous logger is used, so this INFO line appears once for every panel constructed.
        Logger.getAnonymousLogger().log(Level.INFO, "Loading panel...");
        // Must run in the constructor, because load, store, valid and the handlers all dereference
        // component fields that stay null until initComponents assigns them.
        initComponents();
    }

    private void initComponents() {
        NdZF2OptionsPanel = new JPanel();
        jLabel1 = new JLabel();
        TemplateDirectoryTextField = new JTextField();
        DirectoryBrowseButton = new JButton();
        jLabel2 = new JLabel();
        ModuleDefinitionFileTextField = new JTextField();
        ModuleDefinitionBrowseButton = new JButton();

        NdZF2OptionsPanel.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(NdZF2ModulePanel.class, "NdZF2ModulePanel.NdZF2OptionsPanel.border.title"))); // NOI18N
        NdZF2OptionsPanel.setName("");

        Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(NdZF2ModulePanel.class, "NdZF2ModulePanel.jLabel1.text")); // NOI18N

        // Starts with bundle text, which load replaces with the stored preference.
        TemplateDirectoryTextField.setText(NbBundle.getMessage(NdZF2ModulePanel.class, "NdZF2ModulePanel.TemplateDirectoryTextField.text")); // NOI18N

        Mnemonics.setLocalizedText(DirectoryBrowseButton, NbBundle.getMessage(NdZF2ModulePanel.class, "NdZF2ModulePanel.DirectoryBrowseButton.text")); // NOI18N
        // The listener only forwards, so the picker logic stays in a named method.
        DirectoryBrowseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                DirectoryBrowseButtonActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(jLabel2, NbBundle.getMessage(NdZF2ModulePanel.class, "NdZF2ModulePanel.jLabel2.text")); // NOI18N

        ModuleDefinitionFileTextField.setText(NbBundle.getMessage(NdZF2ModulePanel.class, "NdZF2ModulePanel.ModuleDefinitionFileTextField.text")); // NOI18N

        Mnemonics.setLocalizedText(ModuleDefinitionBrowseButton, NbBundle.getMessage(NdZF2ModulePanel.class, "NdZF2ModulePanel.ModuleDefinitionBrowseButton.text")); // NOI18N
        ModuleDefinitionBrowseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ModuleDefinitionBrowseButtonActionPerformed(evt);
            }
        });

        // Labels and fields sit in a non-resizable parallel group with the template field fixed at
        // 475 px. The buttons form a second column after an unrelated gap, and the trailing gap
        // starts at 20 px and absorbs any extra width.
        GroupLayout NdZF2OptionsPanelLayout = new GroupLayout(NdZF2OptionsPanel);
        NdZF2OptionsPanel.setLayout(NdZF2OptionsPanelLayout);
        NdZF2OptionsPanelLayout.setHorizontalGroup(
            NdZF2OptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(NdZF2OptionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(NdZF2OptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(NdZF2OptionsPanelLayout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ModuleDefinitionFileTextField))
                    .addGroup(NdZF2OptionsPanelLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(TemplateDirectoryTextField, GroupLayout.PREFERRED_SIZE, 475, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(NdZF2OptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(DirectoryBrowseButton)
                    .addComponent(ModuleDefinitionBrowseButton))
                .addContainerGap(20, Short.MAX_VALUE))
        );
        // There is a 21 px top margin and 18 px between rows; each field is baseline-aligned with
        // its button, and the 186 px bottom gap can grow.
        NdZF2OptionsPanelLayout.setVerticalGroup(
            NdZF2OptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(NdZF2OptionsPanelLayout.createSequentialGroup()
                .addGap(21, 21, 21)
                .addGroup(NdZF2OptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(NdZF2OptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(TemplateDirectoryTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(DirectoryBrowseButton))
                    .addComponent(jLabel1))
                .addGap(18, 18, 18)
                .addGroup(NdZF2OptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(NdZF2OptionsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(ModuleDefinitionFileTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(ModuleDefinitionBrowseButton))
                    .addComponent(jLabel2))
                .addContainerGap(186, Short.MAX_VALUE))
        );

        // The outer layout stretches the sub-panel to full width but keeps it at its preferred
        // height, and the 0-to-max gap takes up leftover vertical space.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(NdZF2OptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(NdZF2OptionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
    }

    private void DirectoryBrowseButtonActionPerformed(ActionEvent evt) {

        // Starts from the stored preference rather than the field's current text, so a path that
        // was typed but not yet stored is not where the dialog opens.
        String initialDirectory = NbPreferences.forModule(NdZF2ModulePanel.class)
                .get("TemplateDirectoryPreference", "");
        // An empty preference, which is also the default when the key is absent, falls back to the
        // process working directory.
        if (initialDirectory.isEmpty()) {
            initialDirectory = System.getProperty("user.dir");
        }
        JFileChooser directoryPicker = new JFileChooser(initialDirectory);
        // Set the picker to pick directories only
        directoryPicker.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Show a Swing open dialog
        int userResponse = directoryPicker.showOpenDialog(this);
        // If the user actually picked a file,
        if (userResponse == JFileChooser.APPROVE_OPTION) {
            // Get the selected file, get its path on the local filesystem, convert to string
            // then assign the string to the text field
            String selectedDirectory = directoryPicker.getSelectedFile().getPath();
            // Only an approved selection changes the field; on cancel the text stays as it was.
            // Nothing is persisted until store runs.
            TemplateDirectoryTextField.setText(selectedDirectory);
        }
    }

    private void ModuleDefinitionBrowseButtonActionPerformed(ActionEvent evt) {

        // The stored value is a file path, and JFileChooser uses a non-directory's parent as its
        // starting folder, so a stored /a/b/module.xml opens the dialog in /a/b.
        String initialFile = NbPreferences.forModule(NdZF2ModulePanel.class)
                .get("ModuleDefinitionPreference", "");
        if (initialFile.isEmpty()) {
            initialFile = System.getProperty("user.dir");
        }
        JFileChooser filePicker = new JFileChooser(initialFile);
        // Set the picker to pick files only
        filePicker.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Show a Swing open dialog
        int userResponse = filePicker.showOpenDialog(this);
        // If the user actually picked a file,
        if (userResponse == JFileChooser.APPROVE_OPTION) {
            // Get the selected file, get its path on the local filesystem, convert to string
            // then assign the string to the text field
            String selectedFile = filePicker.getSelectedFile().getPath();
            // As with the directory picker, the choice lives only in the text field until store
            // persists it.
            ModuleDefinitionFileTextField.setText(selectedFile);
        }
    }

    /**
     * Absent keys yield empty fields, matching the empty string that valid accepts.
     */
    void load() {
        TemplateDirectoryTextField.setText(NbPreferences.forModule(NdZF2ModulePanel.class)
                .get("TemplateDirectoryPreference", ""));
        ModuleDefinitionFileTextField.setText(NbPreferences.forModule(NdZF2ModulePanel.class)
                .get("ModuleDefinitionPreference", ""));
    }

    /**
     * Both keys are written together or not at all. For example, if the template path is fine but
     * the module file is missing, valid shows its dialog and neither preference changes.
     */
    void store() {
        if (valid()) {
            NbPreferences.forModule(NdZF2ModulePanel.class).put("TemplateDirectoryPreference", TemplateDirectoryTextField.getText());
            NbPreferences.forModule(NdZF2ModulePanel.class).put("ModuleDefinitionPreference", ModuleDefinitionFileTextField.getText());
        }
    }

    /**
     * An empty field counts as valid, so clearing a field stores an empty string, which the browse
     * handlers then treat as "start in the working directory". The checks run in order and stop at
     * the first failure, so the user sees at most one dialog per call.
     */
    boolean valid() {
        // Check that TemplateDirectoryPath is a valid directory
        String templateDirectoryPath = TemplateDirectoryTextField.getText();
        if (!templateDirectoryPath.isEmpty()) {
            File templateDirectoryChecker = new File(templateDirectoryPath);
            // A relative path is resolved against the working directory, and a path that does not
            // exist fails here too.
            if (!templateDirectoryChecker.isDirectory()) {
                String message = "The Template Directory path is not valid";
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(message));
                return false;
            }
        }

        // Check that ModuleDefinitionFilePath is a valid file
        String moduleDefinitionPath = ModuleDefinitionFileTextField.getText();
        if (!moduleDefinitionPath.isEmpty()) {
            File moduleDefinitionChecker = new File(moduleDefinitionPath);
            // Rejects paths that are missing or name a directory, so only an existing regular file
            // passes.
            if (!moduleDefinitionChecker.isFile() || moduleDefinitionChecker.isDirectory()) {
                String message = "The Module Definition file is not valid";
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(message));
                return false;
            }
        }

        // Reached only when each non-empty field names an existing entry of the right kind.
        return true;
    }

    /**
     * Component fields are created in initComponents and read by the handlers, load, store and
     * valid.
     */
    private JButton DirectoryBrowseButton;
    private JButton ModuleDefinitionBrowseButton;
    private JTextField ModuleDefinitionFileTextField;
    private JPanel NdZF2OptionsPanel;
    private JTextField TemplateDirectoryTextField;
    private JLabel jLabel1;
    private JLabel jLabel2;
}
