/*
 * Main window that ties the parts together: a select panel of filter prototypes on the left, an
 * image panel in the center, and the scrollable filter stack on the right. The source image is
 * read lazily from the chosen file, scaled to the image panel for preview, and run through the
 * stack with cached per-filter results; saving instead runs the full-size source through every
 * filter. The methods setSource, scale and load reset cached state and call dirty, which repaints
 * the image panel.
 */
package com.talvetec.nuance;

import com.talvetec.util.io.file.FileUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class Nuance extends JFrame {

	private static final long		serialVersionUID	= 1L;

	private File					file;
	private BufferedImage			source;
	private BufferedImage			scaled;
	private FilterSelectPanel		filterSelectPanel;
	private ImagePanel				imagePanel;
	private FilterStackPanel		filterStackPanel;
	private Set<Filter>				filters;
	private JFileChooser			fileChooser			= new JFileChooser();

	public Nuance() throws Exception{
		createMenu();
		setLayout(new BorderLayout());
		// Building the select panel calls getFilters, so the classpath scan for filters runs here
		// during construction.
		filterSelectPanel = new FilterSelectPanel(this);
		add(filterSelectPanel, BorderLayout.LINE_START);
		imagePanel = new ImagePanel(this);
		add(imagePanel, BorderLayout.CENTER);
		filterStackPanel = new FilterStackPanel(this);
		JScrollPane filterScroll = new JScrollPane(filterStackPanel,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Only the width matters here; the height comes from the window layout.
		filterScroll.setPreferredSize(new Dimension(300, -1));
		add(filterScroll, BorderLayout.LINE_END);
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/nuance.png")));
		pack();
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	// Create the menu.
	private void createMenu(){
		JMenuBar menu = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		JMenuItem loadItem = new JMenuItem("Load...");
		loadItem.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event){
				int result = getFileChooser().showOpenDialog(Nuance.this);
				if(result == JFileChooser.APPROVE_OPTION){
					load(getFileChooser().getSelectedFile());
				}
			}
		});
		fileMenu.add(loadItem);
		JMenuItem saveItem = new JMenuItem("Save...");
		saveItem.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event){
				int result = getFileChooser().showOpenDialog(Nuance.this);
				if(result == JFileChooser.APPROVE_OPTION){
					try{
						save(getFileChooser().getSelectedFile());
					}
					catch(IOException exception){
						// The IOException from save is rethrown unchecked, because actionPerformed
						// cannot declare it.
						throw new IllegalArgumentException("Error saving '"
							+ getFileChooser().getSelectedFile().getAbsolutePath() + "'", exception);
					}
				}
			}
		});
		fileMenu.add(saveItem);
		fileMenu.addSeparator();
		JMenuItem exitItem = new JMenuItem("Exit");
		exitItem.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				System.exit(0);
			}
		});
		fileMenu.add(exitItem);
		menu.add(fileMenu);
		setJMenuBar(menu);
	}

	// The filters.
	public Set<Filter> getFilters(){
		// The scan runs once, on first use; the TreeSet keeps prototypes in title order.
		if(filters == null){
			filters = new TreeSet<Filter>();
			new FilterScanner(this, filters).scan();
		}
		return filters;
	}

	// The select panel.
	public FilterSelectPanel getFilterSelectPanel(){
		return filterSelectPanel;
	}

	// The stack panel.
	public FilterStackPanel getFilterStackPanel(){
		return filterStackPanel;
	}

	// The source image.
	public BufferedImage getSource(){
		// Read only on demand after load sets file. ImageIO.read returns null when no reader fits,
		// which leaves source null so the next call tries again.
		if((source == null) && (file != null)){
			try{
				source = ImageIO.read(file);
				setTitle(file.getName());
			}
			catch(Exception exception){
				throw new IllegalArgumentException("Error loading file '" + file.getAbsolutePath() + "'",
					exception);
			}
		}
		return source;
	}

	// Set the source image.
	public void setSource(BufferedImage source){
		this.source = source;
		scale();
	}

	// The scaled source image.
	public BufferedImage getScaled(){
		// Uses the current panel size, so the panel must be laid out first. A null from scale
		// means the source already fits, so the source itself is shown.
		if((scaled == null) && (getSource() != null)){
			scaled = ImageUtil.scale(getSource(), imagePanel.getHeight(), imagePanel.getWidth());
			if(scaled == null){
				scaled = getSource();
			}
		}
		return scaled;
	}

	// Scale to target size.
	public void scale(){
		scaled = null;
		dirty();
	}

	// The target image.
	public BufferedImage getTarget(){
		// Preview path: runs the scaled image through the stack without force, so cached filter
		// outputs are reused.
		return filterStackPanel.filter(getScaled(), false);
	}

	// The file chooser.
	public JFileChooser getFileChooser(){
		return fileChooser;
	}

	// The image has changed.
	public void dirty(){
		imagePanel.repaint();
	}

	// Load the file.
	public void load(File file){
		this.file = file;
		// Clearing the source makes getSource read the new file on next use, and setSource also
		// drops the scaled copy; clearing the stack removes filters whose caches belong to the old
		// image.
		setSource(null);
		getFilterStackPanel().clearStack();
	}

	// Save the image.
	public void save(File file) throws IOException{
		// The stack runs with force on the full-resolution source, since the cached outputs belong
		// to the scaled preview. The output format comes from the file's extension, and
		// ImageIO.write returns false when no writer exists, which becomes an IOException.
		BufferedImage image = filterStackPanel.filter(getSource(), true);
		if(!ImageIO.write(image, FileUtils.getExtension(file), file)){
			throw new IOException("No writer for '" + file.getName() + "'");
		}
	}

	public static void main(String[] args) throws Exception{
		Nuance nuance = new Nuance();
		// A first argument naming an existing file is loaded before the window is shown; other
		// arguments are ignored.
		if(args.length > 0){
			File file = new File(args[0]);
			if(file.exists()){
				nuance.load(file);
			}
		}
		nuance.setVisible(true);
	}
}
