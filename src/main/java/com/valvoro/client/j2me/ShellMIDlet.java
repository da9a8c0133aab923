/*
 * Drives the MIDlet lifecycle. The first startApp starts a StartupThread for this MIDlet. Any
 * later startApp, such as a resume after pauseApp, only asks Input for a full repaint. destroyApp
 * tears down AppContext before telling the platform the MIDlet is gone.
 */
package com.valvoro.client.j2me;

import javax.microedition.midlet.MIDlet;

import unnamed.AppContext;
import unnamed.Input;
import unnamed.StartupThread;

public class ShellMIDlet extends MIDlet {
  private boolean firstStart = true;

  public void destroyApp( boolean unconditional ) {
    AppContext.getLogger().info( "destroyApp() received, unconditional="+unconditional );
    AppContext.destroy();

    notifyDestroyed();
  }

  protected void pauseApp() {
    AppContext.getLogger().info( "pauseApp() received" );
  }

  protected void startApp() {
    AppContext.getLogger().info("startApp() received");

    if (firstStart){
      firstStart = false;

      new StartupThread(this).start();
    } else {
      Input.requestFullRepaint();
      AppContext.getLogger().info("startApp() requesting full repaint of the screen");
    }
  }
}
