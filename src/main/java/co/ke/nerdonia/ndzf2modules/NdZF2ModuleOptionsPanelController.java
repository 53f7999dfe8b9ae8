/*
 * Registers the NdZF2 module panel as its own tab in Tools > Options. The Options dialog creates
 * this controller, asks it for the panel once, and drives the panel's load, valid and store from
 * its update, isValid and applyChanges calls.
 */
package co.ke.nerdonia.ndzf2modules;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import javax.swing.JComponent;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

@OptionsPanelController.SubRegistration(
        displayName = "#AdvancedOption_DisplayName_NdZF2Module",
        keywords = "#AdvancedOption_Keywords_NdZF2Module",
        keywordsCategory = "Advanced/NdZF2Module")
public final class NdZF2ModuleOptionsPanelController extends OptionsPanelController {

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private NdZF2ModulePanel panel;

    @Override
    public void update() {
        getPanel().load();
    }

    @Override
    public void applyChanges() {
        getPanel().store();
    }

    /**
     * Nothing was stored while the dialog was open, so there is nothing to undo.
     */
    @Override
    public void cancel() {
    }

    @Override
    public boolean isValid() {
        return getPanel().valid();
    }

    @Override
    public boolean isChanged() {
        return false;
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    // The panel is built on first use, so the dialog gets the same panel on every call.
    private NdZF2ModulePanel getPanel() {
        if (panel == null) {
            panel = new NdZF2ModulePanel(this);
        }
        return panel;
    }
}
