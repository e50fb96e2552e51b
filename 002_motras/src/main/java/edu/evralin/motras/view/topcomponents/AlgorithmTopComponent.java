/*
 * Builds a window where the user picks one of a fixed list of algorithms, one or two transition
 * systems with a start state in each, and an optional configuration string, then runs the
 * algorithm and reports its result. The two system combo boxes are filled by adapters that listen
 * to the shared XMTSObjectManager while the window is open, and each system choice creates a fresh
 * state adapter for the matching state combo box. Every selection handler writes into the
 * selected* fields and then recomputes enableRun, so Run is enabled only when the algorithm, its
 * arity and the system types of the chosen states fit together. Pressing Run disables the window
 * and queues an AlgorithmRunner on the event dispatch thread. The runner shows a Boolean result in
 * a message, or offers to open a State result as a new document, and then enables the controls
 * again.
 */
package edu.evralin.motras.view.topcomponents;

import edu.evralin.motras.algorithms.Algorithm;
import edu.evralin.motras.algorithms.CompositionDMTS;
import edu.evralin.motras.algorithms.CompositionMTS;
import edu.evralin.motras.algorithms.Conjunction;
import edu.evralin.motras.algorithms.Consistency;
import edu.evralin.motras.algorithms.DeterministicHullBMTS;
import edu.evralin.motras.algorithms.DeterministicHullMTS;
import edu.evralin.motras.algorithms.LTLChecker;
import edu.evralin.motras.algorithms.ModalRefinementFixedPoint;
import edu.evralin.motras.algorithms.ModalRefinementQSat;
import edu.evralin.motras.algorithms.Quotient;
import edu.evralin.motras.controller.actions.application.NewAction;
import edu.evralin.motras.model.XMTSObjectManager;
import edu.evralin.motras.model.combobox.StateComboBoxAdapter;
import edu.evralin.motras.model.combobox.TransitionSystemComboBoxAdapter;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSWriter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.util.Exceptions;
import org.openide.util.WeakListeners;
import org.openide.windows.TopComponent;

/**
 * Top component which displays the algorithm component
 */
@TopComponent.Description(preferredID = "AlgorithmTopComponent", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "properties", openAtStartup = false)
@ActionID(category = "Window", id = "edu.evralin.motras.view.topcomponents.AlgorithmTopComponent")
@ActionReference(path = "Menu/Window", position = 100)
@TopComponent.OpenActionRegistration(displayName = "#CTL_AlgorithmAction", preferredID = "AlgorithmTopComponent")
public class AlgorithmTopComponent extends TopComponent {

	/**
	 * Used to report an algorithm result of unexpected type and an arity other than 1 or 2.
	 */
	private static final Logger logger = Logger.getLogger(AlgorithmTopComponent.class.getName());
	private static final long serialVersionUID = 1L;
	
	/**
	 * Final adapters bound to the two system combo boxes; they are registered with
	 * XMTSObjectManager in componentOpened and removed in componentClosed, so they get its events
	 * only while the window is open.
	 */
	private final TransitionSystemComboBoxAdapter leftAdapter;
	private final TransitionSystemComboBoxAdapter rightAdapter;
	
	/**
	 * Replaced by a new adapter on every system selection; the selected system is given only a
	 * weak listener for it, so this field is the reference that holds the current adapter.
	 */
	private StateComboBoxAdapter leftStateAdapter;
	private StateComboBoxAdapter rightStateAdapter;
	
	/**
	 * Mirror the current items of the left and right state combo boxes; selectedState2 is only
	 * read when the algorithm's arity is above 1.
	 */
	private State selectedState1;
	private State selectedState2;
	/**
	 * The instance Run applies; normally the combo box item, but runButtonActionPerformed may swap
	 * in a freshly built instance carrying the configuration text, and the next algorithm
	 * selection reads the combo box again.
	 */
	private Algorithm<?> selectedAlgorithm;

	public AlgorithmTopComponent() {
		initComponents();
		setName(Bundle.CTL_AlgorithmTopComponent());
		
		try {
			// One instance of each algorithm is offered; the three taking a String start with an
			// empty configuration and are rebuilt from the text field when Run is pressed.
			final Algorithm<?>[] algorithms = {new CompositionDMTS(""), new CompositionMTS(""), new Conjunction(),
			        new Consistency(), new DeterministicHullBMTS(), new DeterministicHullMTS(), new LTLChecker(""),
			        new ModalRefinementFixedPoint(), new ModalRefinementQSat(), new Quotient()};
			algorithmComboBox.setModel(new DefaultComboBoxModel<>(algorithms));
		} catch (IOException ex) {
			// If one of these constructors throws IOException, the trace is printed and the combo
			// box keeps the model it was given in initComponents.
			Exceptions.printStackTrace(ex);
		}
		
		// Each adapter is bound to one system combo box; manager events reach it only after
		// componentOpened registers it.
		leftAdapter = new TransitionSystemComboBoxAdapter(leftSystemComboBox);
		rightAdapter = new TransitionSystemComboBoxAdapter(rightSystemComboBox);
		// A rebuilt model fires no action event, so the state lists, the selected states and Run
		// follow each new model here.
		leftSystemComboBox.addPropertyChangeListener("model", e -> leftSystemComboBoxActionPerformed(null));
		rightSystemComboBox.addPropertyChangeListener("model", e -> rightSystemComboBoxActionPerformed(null));
		// The state boxes are watched as well, because each system change installs a new adapter
		// that can give the state box a new model; the handler then reloads selectedState1 or
		// selectedState2 and recomputes Run.
		leftStateComboBox.addPropertyChangeListener("model", e -> leftStateComboBoxActionPerformed(null));
		rightStateComboBox.addPropertyChangeListener("model", e -> rightStateComboBoxActionPerformed(null));
	}


	@Override
	public void componentOpened() {
		// Initialize the transition systems
		XMTSObjectManager.getInstance().addPropertyChangeListener(leftAdapter);
		XMTSObjectManager.getInstance().addPropertyChangeListener(rightAdapter);
		// The adapters are registered first and their models built next, so the handler calls
		// below read selections from models that are already filled.
		leftAdapter.updateModel();
		rightAdapter.updateModel();
		
		// Force invocation of events
		algorithmComboBoxActionPerformed(null);
		leftSystemComboBoxActionPerformed(null);
		rightSystemComboBoxActionPerformed(null);
	}

	@Override
	public void componentClosed() {
		// Paired with componentOpened, so each close removes the registrations the matching open
		// added and a reopened window does not leave the adapters registered twice.
		XMTSObjectManager.getInstance().removePropertyChangeListener(leftAdapter);
		XMTSObjectManager.getInstance().removePropertyChangeListener(rightAdapter);
	}

	/**
	 * Runs and handles the result of an algorithm
	 */
	private class AlgorithmRunner implements Runnable {

		/**
		 * The algorithm and its state arguments are fixed when Run is pressed, so selection
		 * changes made later do not alter this job.
		 */
		private final Algorithm<?> algorithm;
		private final State[] states;
		
		AlgorithmRunner(Algorithm<?> algorithm, State[] states) {
			this.states = states;
			this.algorithm = algorithm;
		}
		
		@Override
		public void run() {
			try {
				// Only the apply call is timed, not the dialogs; for example begin 1000 and end
				// 1250 report 250ms.
				long begin = System.currentTimeMillis();
				Object result = algorithm.apply(states);
				long end = System.currentTimeMillis();
				// The result type is checked at run time: a Boolean answers a yes/no question, a
				// State is the start of a computed system, and anything else, null included, is
				// only logged.
				if (result instanceof Boolean) {
					handleBoolean((Boolean)result, end - begin);
				} else if (result instanceof State) {
					handleState((State)result, end - begin);
				} else {
					logger.severe("Unsupported result");
				}
			} catch (IllegalArgumentException | TimeoutException | IOException ex) {
				// These failures are printed, and the finally block still restores the controls.
				Exceptions.printStackTrace(ex);
			} finally {
				// Runs on every exit path, so the window is enabled again even after a failure;
				// Run is enabled only if enableRun still holds, and its label is set to the
				// literal text Run rather than the bundle text.
				setEnabled(true);
				runButton.setEnabled(enableRun());
				runButton.setText("Run");
			}
		}
		
		private void handleBoolean(Boolean b, long time) {
			DialogDisplayer displayer = DialogDisplayer.getDefault();
			// Shows the algorithm's class name, the Boolean and the measured time, for example
			// "Consistency: true" followed by the time line.
			NotifyDescriptor.Message message = new NotifyDescriptor.Message(algorithm.getClass().getSimpleName() + ": " + b + "\n" + 
					"Execution Time (approx.): " + time + "ms");
			displayer.notify(message);
		}
		
		private void handleState(State s, long time) {
			DialogDisplayer displayer = DialogDisplayer.getDefault();
			// The result is named by the id of the state's context; only a YES_OPTION answer leads
			// to saving, and any other answer or a closed dialog drops the result.
			NotifyDescriptor.Confirmation message = new NotifyDescriptor.Confirmation(algorithm.getClass().getSimpleName() + ": " + 
					s.getContext().getId() + "\n" + 
					"Execution Time (approx.): " + time + "ms", "Save and display solution?");
			Object answer = displayer.notify(message);
			if (answer == NotifyDescriptor.YES_OPTION) {
				NewAction action = new NewAction();
				// The whole context of the result state is serialized with XMTSWriter and handed
				// to NewAction as its template, and the action is then triggered with a null
				// event.
				action.setTemplate(new XMTSWriter().write(s.getContext()));
				action.actionPerformed(null);
			}
		}
		
	}
	
	/**
	 * @return whether run can be enabled, i.e. algorithm parameters are consistent
	 */
	private boolean enableRun() {
		// Checks run in order: an algorithm must be chosen, the left state must exist and belong
		// to a system of a supported type, and for arity above 1 the right state must pass the
		// same test. Example: arity 2, left state of a supported type, right state null gives
		// false; with arity 1 the same states give true, because the right state is not examined.
		if (selectedAlgorithm == null) return false;
		Collection<TransitionSystem.Type> types = selectedAlgorithm.getSupportedTypes();
		final int arity = selectedAlgorithm.getArity();
		if (selectedState1 != null && types.contains(selectedState1.getContext().getType())) {
			if (arity > 1) {
				if (selectedState2 == null || !types.contains(selectedState2.getContext().getType())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	
	// <editor-fold defaultstate="collapsed" desc="Generated components (do not modify)">
	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always regenerated
	 * by the Form Editor.
	 */
	private void initComponents() {
        GridBagConstraints gridBagConstraints;

        algorithmComboBox = new JComboBox<>();
        JLabel configLabel = new JLabel();
        configurationTextField = new JTextField();
        JLabel jLabel4 = new JLabel();
        rightSystemComboBox = new JComboBox<>();
        JLabel jLabel5 = new JLabel();
        rightStateComboBox = new JComboBox<>();
        JLabel jLabel2 = new JLabel();
        leftSystemComboBox = new JComboBox<>();
        JLabel jLabel3 = new JLabel();
        leftStateComboBox = new JComboBox<>();
        runButton = new JButton();
        JPanel jPanel4 = new JPanel();
        JSeparator jSeparator2 = new JSeparator();
        JPanel jPanel6 = new JPanel();
        JSeparator jSeparator4 = new JSeparator();
        JPanel jPanel7 = new JPanel();
        JSeparator jSeparator5 = new JSeparator();
        JPanel jPanel5 = new JPanel();
        JSeparator jSeparator3 = new JSeparator();
        Box.Filler filler1 = new Box.Filler(new Dimension(5, 5), new Dimension(5, 5), new Dimension(5, 5));

        setMaximumSize(new Dimension(600, 600));
        setMinimumSize(new Dimension(200, 33));
        setPreferredSize(new Dimension(300, 600));
        // The panel is one GridBagLayout of rows: 0 algorithm box, 2 separator, 4 configuration, 6
        // separator, 8 left system, 10 left state, 12 separator, 14 right system, 16 right state,
        // 18 separator, 20 Run. Labels sit in column 0 and inputs start in column 4 and span 7
        // columns, so they end in column 10, where Run is placed.
        setLayout(new GridBagLayout());

        algorithmComboBox.setMinimumSize(new Dimension(200, 200));
        algorithmComboBox.setPreferredSize(new Dimension(300, 33));
        // A new algorithm choice changes which controls are enabled and whether Run is allowed.
        algorithmComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                algorithmComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 11;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(algorithmComboBox, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(configLabel, org.openide.util.NbBundle.getMessage(AlgorithmTopComponent.class, "AlgorithmTopComponent.configLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(configLabel, gridBagConstraints);

        configurationTextField.setText(org.openide.util.NbBundle.getMessage(AlgorithmTopComponent.class, "AlgorithmTopComponent.configurationTextField.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(configurationTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel4, org.openide.util.NbBundle.getMessage(AlgorithmTopComponent.class, "AlgorithmTopComponent.jLabel4.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jLabel4, gridBagConstraints);

        rightSystemComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rightSystemComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(rightSystemComboBox, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel5, org.openide.util.NbBundle.getMessage(AlgorithmTopComponent.class, "AlgorithmTopComponent.jLabel5.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jLabel5, gridBagConstraints);

        // Both state boxes start disabled and are enabled once a system is selected on their side.
        rightStateComboBox.setEnabled(false);
        rightStateComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rightStateComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(rightStateComboBox, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, org.openide.util.NbBundle.getMessage(AlgorithmTopComponent.class, "AlgorithmTopComponent.jLabel2.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jLabel2, gridBagConstraints);

        leftSystemComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                leftSystemComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(leftSystemComboBox, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel3, org.openide.util.NbBundle.getMessage(AlgorithmTopComponent.class, "AlgorithmTopComponent.jLabel3.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jLabel3, gridBagConstraints);

        leftStateComboBox.setEnabled(false);
        leftStateComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                leftStateComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(leftStateComboBox, gridBagConstraints);

        // The initial label comes from the bundle; AlgorithmRunner later resets it to the literal
        // text Run.
        org.openide.awt.Mnemonics.setLocalizedText(runButton, org.openide.util.NbBundle.getMessage(AlgorithmTopComponent.class, "AlgorithmTopComponent.runButton.text")); // NOI18N
        runButton.setMaximumSize(new Dimension(100, 33));
        runButton.setMinimumSize(new Dimension(50, 33));
        runButton.setPreferredSize(new Dimension(100, 33));
        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 20;
        // LINE_END aligns the button to the end of column 10, the last input column.
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        add(runButton, gridBagConstraints);

        jPanel4.setLayout(new BorderLayout());

        jPanel4.add(jSeparator2, BorderLayout.PAGE_START);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 11;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The 10-pixel insets keep space around each separator row.
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(jPanel4, gridBagConstraints);

        jPanel6.setLayout(new BorderLayout());

        jPanel6.add(jSeparator4, BorderLayout.PAGE_START);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 11;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(jPanel6, gridBagConstraints);

        jPanel7.setLayout(new BorderLayout());

        jPanel7.add(jSeparator5, BorderLayout.PAGE_START);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 11;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(jPanel7, gridBagConstraints);

        jPanel5.setLayout(new BorderLayout());

        jPanel5.add(jSeparator3, BorderLayout.PAGE_START);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.gridwidth = 11;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(jPanel5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // A fixed 5-by-5 gap in column 2 of row 16, between the label column and the input
        // columns.
        add(filler1, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * Event handler for the Run button
	 * @param evt unused event
	 */
    private void runButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        // The argument array follows the arity, so with arity 1 only the left state is passed even
        // when a right state is selected.
        final State[] states = selectedAlgorithm.getArity() > 1 ? new State[] {selectedState1, selectedState2} : new State[] {selectedState1};
        
        // Reconfigure the algorithm
        if (selectedAlgorithm instanceof CompositionMTS || selectedAlgorithm instanceof CompositionDMTS || selectedAlgorithm instanceof LTLChecker) {
        	try {
        	// A fresh instance is built through the String constructor from the current
        	// configuration text and stored in selectedAlgorithm; if reflection fails, the
        	// previous instance and its previous configuration are used for this run.
        	selectedAlgorithm = selectedAlgorithm.getClass().getConstructor(String.class).newInstance(configurationTextField.getText());
        	} catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
				Exceptions.printStackTrace(ex);
			}
        }
        
        // The controls stay disabled until AlgorithmRunner's finally block enables them again.
        runButton.setText("Executing");
        // The runner is queued with invokeLater, so it executes on the event dispatch thread after
        // this handler returns, with the window and Run already disabled.
        setEnabled(false);
        runButton.setEnabled(false);
        SwingUtilities.invokeLater(new AlgorithmRunner(selectedAlgorithm, states));
    }//GEN-LAST:event_runButtonActionPerformed

	/**
	 * Event handler for left system combo box
	 * @param evt unused event
	 */
    private void leftSystemComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_leftSystemComboBoxActionPerformed
        // A null selection means no system is available; both branches install a new adapter so
        // the state box is never left bound to a system chosen earlier.
        TransitionSystem system = (TransitionSystem)leftSystemComboBox.getSelectedItem();
        if (system != null) {
        	leftStateComboBox.setEnabled(true);
        	leftStateAdapter = new StateComboBoxAdapter(leftStateComboBox, system);
        	// WeakListeners gives the system only a weak reference to the adapter, so replacing
        	// leftStateAdapter on a later selection does not leave the old adapter held by this
        	// system.
        	system.subscribe(WeakListeners.propertyChange(leftStateAdapter, system));
        	leftStateAdapter.updateModel();
        	
        	// Called directly after updateModel so selectedState1 and Run match the new state
        	// list.
        	leftStateComboBoxActionPerformed(null);
        } else {
	        leftStateComboBox.setEnabled(false);
	        leftStateAdapter = new StateComboBoxAdapter(leftStateComboBox, null);
        }
    }//GEN-LAST:event_leftSystemComboBoxActionPerformed

	/**
	 * Event handler for left state combo box
	 * @param evt unused event
	 */
    private void leftStateComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_leftStateComboBoxActionPerformed
        // Null when the box has no selection, in which case enableRun keeps Run disabled.
        selectedState1 = (State)leftStateComboBox.getSelectedItem();
        runButton.setEnabled(enableRun());
    }//GEN-LAST:event_leftStateComboBoxActionPerformed

	/**
	 * Event handler for right system combo box
	 * @param evt unused event
	 */
    private void rightSystemComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rightSystemComboBoxActionPerformed
        // The same steps as on the left side, for the right system, its adapter and
        // selectedState2.
        TransitionSystem system = (TransitionSystem)rightSystemComboBox.getSelectedItem();
        if (system != null) {
        	rightStateComboBox.setEnabled(true);
        	rightStateAdapter = new StateComboBoxAdapter(rightStateComboBox, system);
        	system.subscribe(WeakListeners.propertyChange(rightStateAdapter, system));
        	rightStateAdapter.updateModel();
        	
        	rightStateComboBoxActionPerformed(null);
        } else {
	        rightStateComboBox.setEnabled(false);
	        rightStateAdapter = new StateComboBoxAdapter(rightStateComboBox, null);
        }
    }//GEN-LAST:event_rightSystemComboBoxActionPerformed

	/**
	 * Event handler for right state combo box
	 * @param evt unused event
	 */
    private void rightStateComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rightStateComboBoxActionPerformed
        // Read even for arity 1 algorithms; enableRun ignores it there.
        selectedState2 = (State)rightStateComboBox.getSelectedItem();
        runButton.setEnabled(enableRun());
    }//GEN-LAST:event_rightStateComboBoxActionPerformed

	/**
	 * Event handler for algorithm combo box
	 * @param evt unused event
	 */
    private void algorithmComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_algorithmComboBoxActionPerformed
        selectedAlgorithm = (Algorithm<?>)algorithmComboBox.getSelectedItem();
        // The arity decides whether the right-hand controls take part: 1 disables them, 2 enables
        // them, and any other value is logged and leaves their enabled state unchanged.
        switch (selectedAlgorithm.getArity()) {
        case 1:
        	rightSystemComboBox.setEnabled(false);
        	rightStateComboBox.setEnabled(false);
        	break;
        case 2:
        	rightSystemComboBox.setEnabled(true);
        	rightStateComboBox.setEnabled(true);
        	break;
        default:
        	logger.severe("Unsupported arity");
        }
        // Enable the configuration string, if applicable
        if (selectedAlgorithm instanceof CompositionMTS || selectedAlgorithm instanceof CompositionDMTS || selectedAlgorithm instanceof LTLChecker) {
        	configurationTextField.setEnabled(true);
        } else {
        	configurationTextField.setEnabled(false);
        }
        
        // Recomputed because a new arity or new supported types can make the current states valid
        // or invalid.
        runButton.setEnabled(enableRun());
    }//GEN-LAST:event_algorithmComboBoxActionPerformed
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox<Algorithm<?>> algorithmComboBox;
    private JTextField configurationTextField;
    private JComboBox<State> leftStateComboBox;
    private JComboBox<TransitionSystem> leftSystemComboBox;
    private JComboBox<State> rightStateComboBox;
    private JComboBox<TransitionSystem> rightSystemComboBox;
    private JButton runButton;
    // End of variables declaration//GEN-END:variables
}
