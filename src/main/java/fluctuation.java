/*
 * Simulates drawing balls without replacement from an urn of black and white balls and plots the
 * results. Each simulation's black and white proportions appear as bars on the right, and the
 * running proportion of black balls across all draws appears as a trail of dots. The control panel
 * sets the simulation count and the pause between simulations, then requests a redraw. On the AWT
 * thread, painting only starts a worker thread or copies the offscreen image; the worker calls the
 * same paint method to run the simulation loop.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Random;

public class fluctuation extends Applet
{
	static final long serialVersionUID = 180205L;
	controles C;
	dessin D;
	
	public void init()
	{
		setLayout(new BorderLayout());
		
		// 313 black, 414 white, 20 balls drawn per simulation, 100 simulations, 50 ms pause.
		D=new dessin(313,414,20,100,50);
		C=new controles(D);
		
		add(C,BorderLayout.NORTH);
		add(D,BorderLayout.CENTER);
	}
	
	public void destroy()
	{
		remove(D);
		remove(C);
	}
	
	public String getAppletInfo()
	{
		return "fluctuation par a. Exemple";
	}
	
	protected class dessin extends Canvas implements Runnable
	{
		static final long serialVersionUID = 180205L;
		Image img; // pour rafraîchissement sans clignotements
		Graphics g;
		int w,w1,h,totaln,totalb;
		double he;
		/**
		 * Setting this while the loop runs makes the loop exit at its next check; the worker's
		 * final repaint then starts a new run.
		 */
		volatile boolean retrace=true;
		volatile Thread calcul; // trace les simulations hors du fil AWT
		int dt;
		int nN,nB, // nbre de boules noires et blanches
			nt, // nbre de boules tirées par simulation
			Nsimul;// nbre de simulations
		Random rnd;
		
		public dessin(int _nN,int _nB,int _nt,int N,int _dt)
		{
			nN=_nN;
			nB=_nB;
			nt=_nt;
			Nsimul=N;
			dt=_dt;
			rnd=new Random();
		}
		
		public void update(Graphics g)
		{
			paint(g);
		}
		
		private void efface(Graphics g)
		{
			g.setColor(Color.white);
			g.fillRect(0,0,w,h);
			g.setColor(Color.black);
			g.drawRect(0,0,w-1,h-1);
			g.setColor(Color.yellow);
			g.drawLine(0,h/2,w1,h/2);
			g.setColor(Color.blue);
			g.drawString("1.0",w1-20,11);
			g.drawString("0.0",w1-20,h-2);
			g.drawString("0.5",w1-20,h/2-2);
		}
		public void paint(Graphics G)
		{				
			// The offscreen buffer is rebuilt whenever the canvas size changes, which also forces
			// a full redraw.
			if((img==null)||(w!=getSize().width)||(h!=getSize().height))
			{
				w=getSize().width;
				w1=w-50;
				h=getSize().height;
				img=createImage(w,h);
				g=img.getGraphics();
				retrace=true;
			}
			
			// The worker thread is not the dispatch thread, so it skips this block and falls
			// through to the drawing loop.
			if(EventQueue.isDispatchThread()&&(retrace||(calcul!=null)))
			{
				if(calcul==null)
					(calcul=new Thread(this)).start();
				else
					G.drawImage(img,0,0,this);
				return;
			}
			
			if(retrace)
			{
				retrace=false;
				totaln=totalb=0;
				// Starting at w1 forces the plot to be cleared on the first pass; the dots wrap
				// and the plot clears each time they reach the bar area.
				int ii=w1;
				
				for(int i=0;(i<Nsimul)&&!retrace;i++)
				{
					if(ii>=w1)
					{
						ii=0;
						efface(g);
					}
						
					int nn=0,nb=0;
					int nn1=nN+nB;
					
					// tirage sans remise de nt boules
					for(int ii1=0;ii1<nt;ii1++)
					{
						double r=rnd.nextDouble();
						// nn1 is the count of balls left, so nb1 is uniform in 1..nn1. Values up
						// to the number of white balls left count as white. For example, on the
						// first draw nn1 is 727, so white has probability 414/727.
						int nb1=(int)(r*nn1--)+1;
						if(nb1<=nB-nb)
							nb++;
						else
							nn++;
					}
					totaln+=nn;
					totalb+=nb;
					
					// nn+nb always equals nt.
					double f=(double)nn/(nn+nb);
					double f1=(double)nb/(nn+nb);
					
					g.setColor(Color.white);
					g.fillRect(w1,0,50,h);
					g.setColor(Color.black);
					g.drawRect(w1,0,49,h-1);
					// The black bar is filled and the white bar is outlined; each is f*h or f1*h
					// pixels tall from the bottom.
					g.fillRect(w1+10,(int)((1-f)*h),10,h);
					g.drawRect(w1+30,(int)((1-f1)*h),10,h);
					he=(double)totaln/(totaln+totalb);
					// A 3-pixel dot at the height of the cumulative black proportion; each
					// simulation moves it 3 pixels right.
					g.fillRect(ii,(int)((1-he)*h),3,3);
					ii+=3;
					
					G.drawImage(img,0,0,this);

					try
					{
						Thread.sleep(dt);
					}
					catch(InterruptedException e)
					{}
				}
			}

			
			g.drawString("nbre de boules tir\u00e9es : "+Integer.toString(totaln+totalb)+
						"; boules noires obtenues : "+Integer.toString(totaln)
						,0,10);
			g.drawString("soit une proportion de : "+Double.toString(he)
						,0,20);
			
			G.drawImage(img,0,0,this);
		}				
		
		public void run()
		{
			// After the run, calcul is cleared so that the repaint draws the final text and image
			// on the AWT thread.
			Graphics G=getGraphics();
			paint(G);
			G.dispose();
			calcul=null;
			repaint();
		}
	}

	protected class controles extends Panel implements ActionListener
	{
		static final long serialVersionUID = 180205L;
		dessin D;
		TextField tNsimul;
		TextField tdt;
		Button ok;
		Font f=new Font("Arial", Font.PLAIN,10);
		
		private Label ajoutlbl(String s)
		{
			Label l=new Label(s);
			l.setBackground(Color.lightGray);
			l.setFont(f);
			
			return l;
		}
		
		private TextField ajouttf(int i)
		{
			TextField t=new TextField(Integer.toString(i));
			t.setFont(f);
			
			return t;
		}
		
		public controles(dessin _D)
		{
			D=_D;
			
			setLayout(new FlowLayout());
			setBackground(Color.lightGray);
			
			add(ajoutlbl("Nombre de boules tir\u00e9es : "+Integer.toString(D.nt)+". Nbr. de simulations :"));
			add(tNsimul=ajouttf(D.Nsimul));
			
			add(ajoutlbl("dt :"));
			add(tdt=ajouttf(D.dt));
			
			add(ok=new Button("Ok"));ok.setFont(f);
			ok.addActionListener(this);
		}
	
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource()==ok)
			{
				try
				{
					// Text that does not parse keeps the previous value, and the result is kept at
					// 1 or more.
					D.Nsimul=Integer.parseInt(tNsimul.getText());
				}
				catch(NumberFormatException ne)
				{}
				if(D.Nsimul<=0)
					D.Nsimul=1;
				tNsimul.setText(Integer.toString(D.Nsimul));
				
				try
				{
					D.dt=Integer.parseInt(tdt.getText());
				}
				catch(NumberFormatException ne)
				{}
				
				// A negative pause is clamped to 0.
				if(D.dt<0)
					D.dt=0;
				tdt.setText(Integer.toString(D.dt));
				
				D.retrace=true;
				D.repaint();
				
			}
		}
	} // protected class controles extends Panel implements ActionListener
	
	public static void main(String[] args)
	{
		// Outside a browser, the applet runs inside a 500x200 frame.
		fluctuation l=new fluctuation();
		l.init();
		l.start();
		
		Frame F=new Frame("fluctuation");
		F.addWindowListener(new fermer());
		F.add(l);
		F.setSize(500,200);
		F.setVisible(true);
	}
	
	protected static final class fermer extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
			System.exit(0);
		}
	} // protected static final class fermer extends WindowAdapter

}
