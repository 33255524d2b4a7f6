package ui;

import zalneren.AbsFactor;
import zalneren.AbsTif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
   The AGVisualizer class is a frame that draws environment factors
   (light, humidity, temperature) over time.
   <br>
   Each factor is a line from its start time and value to its end time and value,
   in the colour of its type. Highlighted times are drawn as vertical markers.
 */
public class AGVisualizer extends JFrame{
	/** the default size of an AGVisualizer */
	private static final Dimension defaultSize = new Dimension(700, 450);
	/** the space between the plot and the edges of the drawing area */
	private static final int margin = 50;
	/** the colours of the factor types, indexed by type */
	static final Color[] typeCols = new Color[] {
		new Color(230, 160, 0),
		new Color(0, 100, 230),
		new Color(220, 0, 0)
	};
	/** the colour of factors of an unknown type */
	static final Color unknownTypeCol = Color.GRAY;
	/** the colour of the highlighted time markers */
	static final Color highlightCol = new Color(0, 170, 0);
	/** the factors to be drawn */
	private List<AbsFactor> factors;
	/** the times to be marked, in milliseconds */
	private List<Double> highlightedTimes = new ArrayList<Double>();
	
	/**
	  Initializes an AGVisualizer for the given factors
	  @param factors  the environment factors to be drawn
	 */
	public AGVisualizer(List<AbsFactor> factors){
		this.factors = factors;
		setTitle("Environment Factors");
		setSize(defaultSize);
		setLayout(new BorderLayout());
		add(new JPanel(){
			@Override
			protected void paintComponent(Graphics g){
				super.paintComponent(g);
				drawPlot(g, getWidth(), getHeight());
			}
		}, BorderLayout.CENTER);
		setLocationRelativeTo(null);
	}
	
	/**
	  Sets the times to be marked, and redraws the plot
	  @param times  the times to be marked, in milliseconds
	 */
	public void setHighlightedTimes(List<Double> times){
		highlightedTimes = new ArrayList<Double>(times);
		repaint();
	}
	
	/**
	  Draws the axes, factors, markers and labels
	  @param g  the graphics to draw on
	  @param width  the width of the drawing area
	  @param height  the height of the drawing area
	 */
	private void drawPlot(Graphics g, int width, int height){
		// the ranges cover every factor and every marker
		double minTime = Double.MAX_VALUE, maxTime = -Double.MAX_VALUE;
		double minVal = Double.MAX_VALUE, maxVal = -Double.MAX_VALUE;
		for(AbsFactor af : factors){
			minTime = Math.min(minTime, af.getStartTime());
			maxTime = Math.max(maxTime, af.getEndTime());
			minVal = Math.min(minVal, Math.min(af.getStartVal(), af.getEndVal()));
			maxVal = Math.max(maxVal, Math.max(af.getStartVal(), af.getEndVal()));
		}
		for(double t : highlightedTimes){
			minTime = Math.min(minTime, t);
			maxTime = Math.max(maxTime, t);
		}
		g.setColor(Color.BLACK);
		g.drawLine(margin, height - margin, width - margin, height - margin);
		g.drawLine(margin, margin, margin, height - margin);
		if(minTime > maxTime){
			// nothing to draw
			return;
		}
		if(minVal > maxVal){
			minVal = 0;
			maxVal = 0;
		}
		// a range of zero width is widened so that it can be divided by
		double timeSpan = Math.max(maxTime - minTime, 1);
		double valSpan = Math.max(maxVal - minVal, 1);
		int plotWidth = width - 2 * margin;
		int plotHeight = height - 2 * margin;
		
		// time and value labels
		g.drawString(AbsTif.getTimeString((long) minTime), margin, height - margin + 20);
		g.drawString(AbsTif.getTimeString((long) maxTime), width - margin - 50, height - margin + 20);
		g.drawString(String.valueOf(maxVal), 5, margin);
		g.drawString(String.valueOf(minVal), 5, height - margin);
		
		// factors
		List<Integer> drawnTypes = new ArrayList<Integer>();
		for(AbsFactor af : factors){
			g.setColor(getTypeColor(af.getType()));
			int x1 = margin + (int) ((af.getStartTime() - minTime) / timeSpan * plotWidth);
			int x2 = margin + (int) ((af.getEndTime() - minTime) / timeSpan * plotWidth);
			int y1 = height - margin - (int) ((af.getStartVal() - minVal) / valSpan * plotHeight);
			int y2 = height - margin - (int) ((af.getEndVal() - minVal) / valSpan * plotHeight);
			g.drawLine(x1, y1, x2, y2);
			if(!drawnTypes.contains(af.getType())){
				drawnTypes.add(af.getType());
			}
		}
		
		// markers
		g.setColor(highlightCol);
		for(double t : highlightedTimes){
			int x = margin + (int) ((t - minTime) / timeSpan * plotWidth);
			g.drawLine(x, margin, x, height - margin);
		}
		
		// legend of the factor type names
		for(int i = 0; i < drawnTypes.size(); i++){
			int type = drawnTypes.get(i);
			g.setColor(getTypeColor(type));
			String name;
			try{
				name = AbsFactor.getTypeString(type);
			}catch(Exception e){
				name = "type " + type;
			}
			g.drawString(name, margin + 10 + 120 * i, margin - 20);
		}
	}
	
	/**
	  Returns the colour in which factors of the given type are drawn
	  @param type  a factor type
	  @return the colour of that type
	 */
	private static Color getTypeColor(int type){
		if(type >= 0 && type < typeCols.length){
			return typeCols[type];
		}
		return unknownTypeCol;
	}
}
