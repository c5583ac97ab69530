/*
 * These JUnit tests run the fluctuation component in a real AWT frame. ouvre builds it with D.dt
 * at 0, ok types into the control fields and fires the Ok action on the event thread, and attend
 * polls the ball counters until the expected total appears. fermeture runs this class's main in a
 * second JVM, which starts the program and then closes its window, and that JVM must exit with
 * status 0 within a minute.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class fluctuationTest
{
	Frame F;

	private fluctuation ouvre() throws Exception
	{
		fluctuation l=new fluctuation();
		l.init();
		l.D.dt=0;
		F=new Frame("fluctuation");
		F.add(l);
		F.setSize(500,200);
		F.setVisible(true);
		return l;
	}

	// lu sur le fil AWT : boules tirées, -1 tant que le tracé n'a pas commencé
	private int total(final fluctuation l) throws Exception
	{
		final int[] total=new int[1];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() { total[0]=l.D.retrace ? -1 : l.D.totaln+l.D.totalb; }
		});
		return total[0];
	}

	// attend que le dessin ait tracé n boules
	private void attend(fluctuation l,int n) throws Exception
	{
		int total=-1;
		// This polls up to 200 times at 100 ms, about 20 seconds, then asserts using the last
		// total read.
		for(int i=0;i<200&&total!=n;i++)
		{
			Thread.sleep(100);
			total=total(l);
		}
		assertEquals(n,total);
	}

	private void ok(final fluctuation l,String Nsimul,String dt) throws Exception
	{
		l.C.tNsimul.setText(Nsimul);
		l.C.tdt.setText(dt);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() { l.C.actionPerformed(new ActionEvent(l.C.ok,ActionEvent.ACTION_PERFORMED,"Ok")); }
		});
	}

	@After
	public void ferme()
	{
		if(F!=null)
			F.dispose();
	}

	@Test
	public void simulation() throws Exception
	{
		fluctuation l=ouvre();
		// 100 simulations of 20 balls each give 2000 balls.
		attend(l,100*20);
		// he must equal exactly the share of balls counted in totaln.
		assertEquals((double)l.D.totaln/(l.D.totaln+l.D.totalb),l.D.he,0);
		assertEquals(313.0/727,l.D.he,0.05);

		// le fil AWT reste libre pendant les simulations
		ok(l,"100","10");
		int n=-1;
		for(int i=0;i<100&&n<=0;i++)
		{
			Thread.sleep(50);
			n=total(l);
		}
		// A count above 0 and below 2000 shows that the new run has started and that the event
		// thread answered while it was running.
		assertTrue(n>0&&n<100*20);
		attend(l,100*20);

		// agrandir la fenêtre retrace la courbe et les barres
		int w=l.D.w;
		F.setSize(600,300);
		// This waits up to 5 seconds for D.w to change, so the resize has reached the component.
		for(int i=0;i<100&&l.D.w==w;i++)
			Thread.sleep(50);
		attend(l,100*20);
		// The pixel 15 right of w1 and 2 rows above the bottom must be black after the redraw.
		assertEquals(Color.black.getRGB(),((BufferedImage)l.D.img).getRGB(l.D.w1+15,l.D.h-2));
	}

	@Test
	public void controles() throws Exception
	{
		fluctuation l=ouvre();
		// Text that is not a number is reset to 100, and a negative value is reset to 0.
		ok(l,"abc","-5");
		assertEquals("100",l.C.tNsimul.getText());
		assertEquals("0",l.C.tdt.getText());
		// A request for 0 simulations is raised to 1.
		ok(l,"0","0");
		assertEquals("1",l.C.tNsimul.getText());
		ok(l,"7","0");
		attend(l,7*20);
	}

	// lancé dans une autre JVM par fermeture() : le programme, puis la fermeture de sa fenêtre
	public static void main(String[] args) throws Exception
	{
		fluctuation.main(args);
		// The program's window must be the first frame listed.
		Frame f=Frame.getFrames()[0];
		f.dispatchEvent(new WindowEvent(f,WindowEvent.WINDOW_CLOSING));
	}

	@Test
	public void fermeture() throws Exception
	{
		Process p=new ProcessBuilder(System.getProperty("java.home")+File.separator+"bin"+File.separator+"java",
			"-cp",System.getProperty("java.class.path"),"fluctuationTest").inheritIO().start();
		boolean fini=p.waitFor(60,TimeUnit.SECONDS);
		// The child JVM is killed even after a timeout, before the assertions run.
		p.destroyForcibly();
		assertTrue(fini);
		assertEquals(0,p.exitValue());
	}
}
