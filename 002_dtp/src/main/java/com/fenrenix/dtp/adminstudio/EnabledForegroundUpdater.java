package com.fenrenix.dtp.adminstudio;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Property change listener that sets a component's foreground to the
 * enabled or disabled label color whenever its enabled state changes.
 */
public final class EnabledForegroundUpdater
        implements PropertyChangeListener {
	/**
	 * One shared listener serves every component. It keeps no state of its own.
	 */
	private static final EnabledForegroundUpdater INSTANCE = new EnabledForegroundUpdater();

	/**
	 * Attaches this fixer instance to the specified JComponent.
	 *
	 * @param  to  JComponent to which this fixer instance is to be attached
	 */
	public static void attach(JComponent to) {
		// Removing first keeps repeated attach calls from registering the listener twice.
		to.removePropertyChangeListener(INSTANCE);
		to.addPropertyChangeListener(INSTANCE);
	}

	/**
	 * Removes this fixer instance from the specified JComponent.
	 *
	 * @param  from  JComponent from which this fixer instance is to be detached
	 */
	public static void remove(JComponent from) {
		from.removePropertyChangeListener(INSTANCE);
	}

	/**
	 * @see  java.beans.PropertyChangeListener#propertyChange(
	 *       java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "enabled" changes are handled. Setting the foreground fires a different property,
		// so this does not recurse.
		if (evt.getSource() instanceof JComponent &&
				"enabled".equals(evt.getPropertyName()) ) {
			JComponent target = (JComponent) evt.getSource();
			Color foregroundColor;

			// Grey the component's foreground color
			if (target.isEnabled()) {
			    // Colors are looked up on every change, so they follow the current look and feel.
			    foregroundColor = (Color) UIManager.getDefaults().get("Label.foreground");
			} else {
			    foregroundColor = (Color) UIManager.getDefaults().get("Label.disabledForeground");
			}
						
			// For a JTable, color the table header instead.
			if (target instanceof JTable) {
				((JTable) target).getTableHeader().setForeground(foregroundColor);
			} else {
				// Components other than JTable have their own foreground changed.
				target.setForeground(foregroundColor);

			}

		}
	}
}
