package com.fenrenix.dtp.adminstudio;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/*=========================================================================
 *
 * DESCRIPTION
 *
 *   This is the network tuning pane for the tcp layer values.
 *
 *=========================================================================
 */

public class NetworkTuningPane extends TitledPanel {

	// Private components.
	private JLabel keepAliveCheckLabel;
	private JTextField keepAliveCheck;
	private JLabel keepAliveTimeoutLabel;
	private JTextField keepAliveTimeout;
	private JLabel tcpSocketsLingerLabel;
	private JTextField tcpSocketsLinger;
	private JLabel tcpSocketsSendBufSizeLabel;
	private JTextField tcpSocketsSendBufSize;
	private JLabel tcpSocketsReceiveBufSizeLabel;
	private JTextField tcpSocketsReceiveBufSize;
	private JLabel tcpListenQueueDepthLabel;
	private JTextField tcpListenQueueDepth;
	private ButtonGroup tcpSocketsNoDelayGroup;
	private JRadioButton tcpSocketsNoDelayYes;
	private JRadioButton tcpSocketsNoDelayNo;
	private ButtonGroup os2200DirectGroup;
	private JRadioButton os2200DirectYes;
	private JRadioButton os2200DirectNo;
	private JLabel os2200DirectInThreadCntLabel;
	private JTextField os2200DirectInboundThreads;
	private TitledPanel os2200DirectPane;
	private TitledPanel tcpSocketsNoDelayPane;

	/*-------------------------------------------------------------
	 * Name:  NetworkTuningPane
	 * Function:  Make the Network Tuning Pane.
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  None
	 *-------------------------------------------------------------
	 */
	public NetworkTuningPane () {
		super(" Network Tuning ");
        // 385 x 385 leaves room for the 350-wide sub-panes inside the titled border.
        setPreferredSize(new Dimension(385, 385));

		// Set the layout
		this.setLayout(new FlowLayout(FlowLayout.LEFT));

		// Create the panels within this client area.
		JPanel parametersPane = new JPanel();
		tcpSocketsNoDelayPane = new TitledPanel(" TCP Sockets No Delay ", false);
		os2200DirectPane = new TitledPanel(" 2200 Direct ", false);

		// Create the box layout elements for the first pane.
		Box leftColumn = Box.createVerticalBox();
		Box rightColumn = Box.createVerticalBox();
		Box contentArea = Box.createHorizontalBox();
		Box content2ndArea = Box.createHorizontalBox();

		// Set the layout for the panels.
		parametersPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		// One row with two equal cells: YES on the left and NO on the right.
		tcpSocketsNoDelayPane.setLayout(new GridLayout(1,2));
		tcpSocketsNoDelayPane.setPreferredSize(new Dimension(350, 80));
		os2200DirectPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		os2200DirectPane.setPreferredSize(new Dimension(350, 100));

		// Setup the components.
		keepAliveCheckLabel = new JLabel("Keep Alive Check (sec): ");
        keepAliveCheckLabel.setFont(FontManager.getPaneLabelFont());
		keepAliveCheck = new JTextField(5);
		keepAliveTimeoutLabel = new JLabel("Keep Alive Timeout (sec): ");
        keepAliveTimeoutLabel.setFont(FontManager.getPaneLabelFont());
		keepAliveTimeout = new JTextField(5);
		tcpSocketsLingerLabel = new JLabel("TCP Sockets Linger: ");
        tcpSocketsLingerLabel.setFont(FontManager.getPaneLabelFont());
		tcpSocketsLinger = new JTextField(5);
		tcpSocketsSendBufSizeLabel = 
			new JLabel("TCP Sockets Send Buffer Size (bytes): ");
        tcpSocketsSendBufSizeLabel.setFont(FontManager.getPaneLabelFont());
		tcpSocketsSendBufSize = new JTextField(5);
		tcpSocketsReceiveBufSizeLabel = 
			new JLabel("TCP Sockets Receive Buffer Size (bytes): ");
        tcpSocketsReceiveBufSizeLabel.setFont(FontManager.getPaneLabelFont());
		tcpSocketsReceiveBufSize = new JTextField(5);
		tcpListenQueueDepthLabel = 
			new JLabel("TCP Sockets Listen Queue Depth: ");
        tcpListenQueueDepthLabel.setFont(FontManager.getPaneLabelFont());
		tcpListenQueueDepth = new JTextField(5);
		tcpSocketsNoDelayGroup = new ButtonGroup();
		tcpSocketsNoDelayYes = new JRadioButton("YES");
        tcpSocketsNoDelayYes.setFont(FontManager.getPaneLabelFont());
		tcpSocketsNoDelayNo = new JRadioButton("NO");
        tcpSocketsNoDelayNo.setFont(FontManager.getPaneLabelFont());
		tcpSocketsNoDelayGroup.add(tcpSocketsNoDelayYes);
		tcpSocketsNoDelayGroup.add(tcpSocketsNoDelayNo);
		// Each group starts with NO selected, and the shown code never clears a group. So the
		// getters return "YES" or "NO", and their null branch is not reached from here.
		tcpSocketsNoDelayNo.setSelected(true);
		os2200DirectGroup = new ButtonGroup();
		os2200DirectYes = new JRadioButton("YES");
        os2200DirectYes.setFont(FontManager.getPaneLabelFont());
		os2200DirectNo = new JRadioButton("NO");
        os2200DirectNo.setFont(FontManager.getPaneLabelFont());
		os2200DirectGroup.add(os2200DirectYes);
		os2200DirectGroup.add(os2200DirectNo);
		// Both buttons call the same handler, so the inbound thread count follows whichever choice
		// is made.
		os2200DirectYes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				os2200DirectAction();
			}
		});
		os2200DirectNo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				os2200DirectAction();
			}
		});
		// setSelected does not fire an ActionEvent, so this does not run os2200DirectAction. The
		// closing setComponentEnabledState(false) disables the thread count field anyway.
		os2200DirectNo.setSelected(true);
		os2200DirectInThreadCntLabel = 
			new JLabel(" 2200 Direct Inbound Threads:   ");
        os2200DirectInThreadCntLabel.setFont(FontManager.getPaneLabelFont());
		os2200DirectInboundThreads = new JTextField(5);

		// Add components to the interior panes.
		leftColumn.add(keepAliveCheckLabel);
		leftColumn.add(Box.createVerticalStrut(10));
		leftColumn.add(keepAliveTimeoutLabel);
		leftColumn.add(Box.createVerticalStrut(10));
		leftColumn.add(tcpSocketsLingerLabel);
		leftColumn.add(Box.createVerticalStrut(10));
		leftColumn.add(tcpSocketsSendBufSizeLabel);
		leftColumn.add(Box.createVerticalStrut(10));
		leftColumn.add(tcpSocketsReceiveBufSizeLabel);
		// Glue takes up any spare height so the rows stay packed at the top.
		leftColumn.add(Box.createVerticalGlue());
		rightColumn.add(keepAliveCheck);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(keepAliveTimeout);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(tcpSocketsLinger);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(tcpSocketsSendBufSize);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(tcpSocketsReceiveBufSize);
		rightColumn.add(Box.createVerticalGlue());
		contentArea.add(leftColumn);
		contentArea.add(Box.createHorizontalStrut(15));
		contentArea.add(rightColumn);

		// Add the interior panels to the client area.
		parametersPane.add(contentArea);
		tcpSocketsNoDelayPane.add(tcpSocketsNoDelayYes);
		tcpSocketsNoDelayPane.add(tcpSocketsNoDelayNo);
		content2ndArea.add(tcpListenQueueDepthLabel);
		content2ndArea.add(tcpListenQueueDepth);
		parametersPane.add(content2ndArea);
		os2200DirectPane.add(os2200DirectYes);
		// The 105-pixel strut spaces YES and NO apart in the flow layout.
		os2200DirectPane.add(Box.createHorizontalStrut(105));
		os2200DirectPane.add(os2200DirectNo);
		os2200DirectPane.add(Box.createVerticalStrut(30));
		os2200DirectPane.add(os2200DirectInThreadCntLabel);
		os2200DirectPane.add(os2200DirectInboundThreads);

		// Add the interior panels to the client area.
		this.add(parametersPane);
		this.add(Box.createVerticalStrut(15));
		this.add(tcpSocketsNoDelayPane);
		this.add(Box.createVerticalStrut(15));
		this.add(os2200DirectPane);

		// Set the object component state to false.
		setComponentEnabledState(false);
    }

	/*-------------------------------------------------------------
	 * Name:  setComponentEnabledState
	 * Function:  This method sets the enabled state of the component
	 *		pieces of this pane.
	 * Input Parameters:  The enable state of the pane.
	 * Output Parameters:  None
	 * Returns:  None
	 *-------------------------------------------------------------
	 */
	public void setComponentEnabledState (boolean state) {
		// Every label, field and radio button follows the given state. The pane is built disabled
		// and stays disabled until this is called with true.
		keepAliveCheckLabel.setEnabled(state);
		keepAliveCheck.setEnabled(state);
		keepAliveTimeoutLabel.setEnabled(state);
		keepAliveTimeout.setEnabled(state);
		tcpSocketsLingerLabel.setEnabled(state);
		tcpSocketsLinger.setEnabled(state);
		tcpSocketsSendBufSizeLabel.setEnabled(state);
		tcpSocketsSendBufSize.setEnabled(state);
		tcpSocketsReceiveBufSizeLabel.setEnabled(state);
		tcpSocketsReceiveBufSize.setEnabled(state);
		tcpListenQueueDepthLabel.setEnabled(state);
		tcpListenQueueDepth.setEnabled(state);
		tcpSocketsNoDelayYes.setEnabled(state);
		tcpSocketsNoDelayNo.setEnabled(state);
		os2200DirectYes.setEnabled(state);
		os2200DirectNo.setEnabled(state);
		os2200DirectInThreadCntLabel.setEnabled(state);
		os2200DirectInboundThreads.setEnabled(state);
		os2200DirectPane.setEnabled(state);
		// This must come after the blanket enable above, because it turns the inbound thread count
		// and its label back off when NO is selected. When disabling it is skipped, leaving them
		// disabled with everything else.
		if (state) {
			os2200DirectAction();
		}		
		tcpSocketsNoDelayPane.setEnabled(state);
		setEnabled(state);
	}

	/*-------------------------------------------------------------
	 * Name:  setKeepAliveCheck
	 * Function:  This method sets the keep alive check
	 * Input Parameters:  The keep alive check value.
	 * Output Parameters:  None
	 * Returns:  None
	 *-------------------------------------------------------------
	 */
	public void setKeepAliveCheck (String check) {
		// The text fields take any text. Setters show it as given, and getters return it as typed,
		// with an empty string for an empty field and no numeric check.
		keepAliveCheck.setText(check);
	}

	/*-------------------------------------------------------------
	 * Name:  getKeepAliveCheck
	 * Function:  This method returns the keep alive check value.
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  the Keep Alive Check value.
	 *-------------------------------------------------------------
	 */
	public String getKeepAliveCheck () {
		return keepAliveCheck.getText();
	}

	/*-------------------------------------------------------------
	 * Name:  setKeepAliveTimeout
	 * Function:  This method sets the keep alive timeout
	 * Input Parameters:  The keep alive timeout value.
	 * Output Parameters:  None
	 * Returns:  None
	 *-------------------------------------------------------------
	 */
	public void setKeepAliveTimeout (String timeout) {
		keepAliveTimeout.setText(timeout);
	}

	/*-------------------------------------------------------------
	 * Name:  getKeepAliveTimeout
	 * Function:  This method returns the keep alive timeout value.
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  the Keep Alive Timeout value.
	 *-------------------------------------------------------------
	 */
	public String getKeepAliveTimeout () {
		return keepAliveTimeout.getText();
	}

	/*-------------------------------------------------------------
	 * Name:  setTcpSocketsLinger
	 * Function:  This method sets the TCP Sockets Linger
	 * Input Parameters:  The TCP Sockets Linger value.
	 * Output Parameters:  None
	 * Returns:  None
	 *-------------------------------------------------------------
	 */
	public void setTcpSocketsLinger (String linger) {
		tcpSocketsLinger.setText(linger);
	}

	/*-------------------------------------------------------------
	 * Name:  getTcpSocketsLinger
	 * Function:  This method returns the TCP Sockets Linger value.
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  the TCP Sockets Linger value.
	 *-------------------------------------------------------------
	 */
	public String getTcpSocketsLinger () {
		return tcpSocketsLinger.getText();
	}

	/*-------------------------------------------------------------
	 * Name:  setTcpSocketsSendBufSize
	 * Function:  This method sets the TCP Sockets Send Buffer Size
	 * Input Parameters:  The TCP Sockets Send Buffer Size value.
	 * Output Parameters:  None
	 * Returns:  None
	 *-------------------------------------------------------------
	 */
	public void setTcpSocketsSendBufSize (String sendBufSize) {
		tcpSocketsSendBufSize.setText(sendBufSize);
	}

	/*-------------------------------------------------------------
	 * Name:  getTcpSocketsSendBufSize
	 * Function:  This method returns the TCP Sockets Send Buffer Size 
	 *            value.
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  the TCP Sockets Send Buffer Size value.
	 *-------------------------------------------------------------
	 */
	public String getTcpSocketsSendBufSize () {
		return tcpSocketsSendBufSize.getText();
	}

	/*-------------------------------------------------------------
	 * Name:  setTcpSocketsReceiveBufSize
	 * Function:  This method sets the TCP Sockets Receive Buffer Size
	 * Input Parameters:  The TCP Sockets Receive Buffer Size value.
	 * Output Parameters:  None
	 * Returns:  None
	 *-------------------------------------------------------------
	 */
	public void setTcpSocketsReceiveBufSize (String receiveBufSize) {
		tcpSocketsReceiveBufSize.setText(receiveBufSize);
	}

	/*-------------------------------------------------------------
	 * Name:  getTcpSocketsReceiveBufSize
	 * Function:  This method returns the TCP Sockets Receive Buffer 
	 *            Size value.
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  the TCP Sockets Receive Buffer Size value.
	 *-------------------------------------------------------------
	 */
	public String getTcpSocketsReceiveBufSize () {
		return tcpSocketsReceiveBufSize.getText();
	}

	/*-------------------------------------------------------------
	 * Name:  setTcpListenQueueDepth
	 * Function:  This method sets the TCP Listen Queue Depth
	 * Input Parameters:  The TCP Listen Queue Depth value.
	 * Output Parameters:  None
	 * Returns:  None
	 *-------------------------------------------------------------
	 */
	public void setTcpListenQueueDepth (String depth) {
		tcpListenQueueDepth.setText(depth);
	}

	/*-------------------------------------------------------------
	 * Name:  getTcpListenQueueDepth
	 * Function:  This method returns the TCP Listen Queue Depth 
	 *            value.
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  the TCP Listen Queue Depth value.
	 *-------------------------------------------------------------
	 */
	public String getTcpListenQueueDepth () {
		return tcpListenQueueDepth.getText();
	}

	/*-------------------------------------------------------------
	 * Name:  setTcpSocketsNoDelay
	 * Function:  This method sets the TCP Sockets No Delay
	 * Input Parameters:  The TCP Sockets No Delay value.
	 * Output Parameters:  None
	 * Returns:  None
	 *-------------------------------------------------------------
	 */
	public void setTcpSocketsNoDelay (String noDelay) {
		// Only the first character of the trimmed, upper-cased value counts, so "yes", " Y" and
		// "Nope" all select a button. Any other first letter leaves the current selection alone.
		// Null throws NullPointerException, and an empty or blank string throws
		// StringIndexOutOfBoundsException from substring.
		noDelay = 
			( noDelay.trim().toUpperCase() ).substring(0,1);
		if (noDelay.equals("Y") ) {
			tcpSocketsNoDelayYes.setSelected(true);
		}
		else if (noDelay.equals("N") ) {
			tcpSocketsNoDelayNo.setSelected(true);
		}
	}

	/*-------------------------------------------------------------
	 * Name:  getTcpSocketsNoDelay
	 * Function:  This method returns the TCP Sockets No Delay value.
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  the TCP Sockets No Delay value.
	 *-------------------------------------------------------------
	 */
	public String getTcpSocketsNoDelay () {
		if (tcpSocketsNoDelayYes.isSelected()) {
			// The getter always returns the full word, though the setter accepts any value
			// starting with Y or N. So "y" reads back as "YES".
			return (new String("YES"));
		}
		else if (tcpSocketsNoDelayNo.isSelected()) {
			return (new String("NO"));
		}
		else {
			return null;
		}
	}

	/*-------------------------------------------------------------
	 * Name:  set2200Direct
	 * Function:  This method sets the Use 2200 Direct
	 * Input Parameters:  The Use 2200 Direct value.
	 * Output Parameters:  None
	 * Returns:  None
	 *-------------------------------------------------------------
	 */
	public void set2200Direct (String direct) {
		// This is parsed the same way as in setTcpSocketsNoDelay, with the same exceptions for
		// null, empty or blank input.
		direct = 
			( direct.trim().toUpperCase() ).substring(0,1);
		if (direct.equals("Y") ) {
			os2200DirectYes.setSelected(true);
		}
		else if (direct.equals("N") ) {
			os2200DirectNo.setSelected(true);
		}
		// This call is needed because setSelected fires no ActionEvent. It also runs when the
		// value matched neither letter, so the thread count field always reflects the current
		// selection.
		os2200DirectAction();
	}

	/*-------------------------------------------------------------
	 * Name:  get2200Direct
	 * Function:  This method returns the Use 2200 Direct value.
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  the Use 2200 Direct value.
	 *-------------------------------------------------------------
	 */
	public String get2200Direct () {
		if (os2200DirectYes.isSelected()) {
			return (new String("YES"));
		}
		else if (os2200DirectNo.isSelected()) {
			return (new String("NO"));
		}
		else {
			return null;
		}
	}

	/*-------------------------------------------------------------
	 * Name:  set2200DirectInboundThreads
	 * Function:  This method sets the Number of Inbound 2200 Direct
	 *            Threads.
	 * Input Parameters:  The Number of Inbound 2200 Direct Threads 
	 *					value.
	 * Output Parameters:  None
	 * Returns:  None
	 *-------------------------------------------------------------
	 */
	public void set2200DirectInboundThreads (String threads) {
		os2200DirectInboundThreads.setText(threads);
	}

	/*-------------------------------------------------------------
	 * Name:  get2200DirectInboundThreads
	 * Function:  This method returns the Number of Inbound 2200 
	 *				Direct Threads.
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  the Number of Inbound 2200 Direct Threads value.
	 *-------------------------------------------------------------
	 */
	public String get2200DirectInboundThreads () {
		return os2200DirectInboundThreads.getText();
	}

	/*-------------------------------------------------------------
	 * Name:  os2200DirectAction
	 * Function:  This private method enables the Number of Inbound 
	 *				2200 Direct Threads only when 2200 Direct is YES.
	 * Input Parameters:  None
	 * Output Parameters:  None
	 * Returns:  Nothing
	 *-------------------------------------------------------------
	 */
	private void os2200DirectAction () {
		// The label and field track YES. With NO selected both are greyed out, and their text is
		// kept, not cleared.
		os2200DirectInboundThreads.setEnabled(os2200DirectYes.isSelected());
		os2200DirectInThreadCntLabel.setEnabled(os2200DirectYes.isSelected());
	}

}
