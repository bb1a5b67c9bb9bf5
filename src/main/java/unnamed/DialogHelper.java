/*
 * Shows blocking dialogs on a MIDP Display and supplies small data helpers. showMessage and
 * showChoice build a Form, switch to it, and poll every 200 ms until dialogDone is set elsewhere
 * (a runnable can be given to run instead), then restore the previous screen. loadKey reads a
 * resource, subtracts a repeating key read from a second resource, and stores the number of bytes
 * read in dataLength. loadParameters relies on that call order: it calls loadKey, then reads
 * dataLength to cut the text into name=value lines. All state is static, so only one dialog or
 * load should run at a time.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

public class DialogHelper
{
  private static int dataLength;

  public static Display display;
  public static ChoiceGroup choiceGroup;
  public static int selectedIndex;
  /**
   * This flag is volatile so that a listener on another thread can end the polling loops.
   */
  public static volatile boolean dialogDone;

  public static void showMessage(String title, String msg, String cmdLabel, Runnable runnable, Display display, CommandListener listener)
  {
    DialogHelper.display = display;
    Displayable before = DialogHelper.display.getCurrent();
    sleep(200L);
    Form form = new Form(title);
    form.append(msg);
    if (runnable == null) {
      // Command type 4 is Command.OK. The given listener decides when to set dialogDone.
      form.addCommand(new Command(cmdLabel, 4, 1));
      form.setCommandListener(listener);
      dialogDone = false;
      showScreen(form);
      // This loop blocks the calling thread until dialogDone becomes true.
      while (!dialogDone)
        sleep(200L);
    }
    else {
      showScreen(form);
      runnable.run();
    }
    showScreen(before);
  }

  public static void showChoice(String title, String prompt, String optionA, String optionB, Runnable runnable, Display display, CommandListener listener)
  {
    DialogHelper.display = display;
    Displayable before = DialogHelper.display.getCurrent();
    sleep(200L);
    Form form = new Form(title);
    form.append(new StringItem("", prompt));
    // Type 1 is Choice.EXCLUSIVE. Because optionB is appended first, index 0 means optionB and
    // index 1 means optionA.
    choiceGroup = new ChoiceGroup(null, 1);
    choiceGroup.append(optionB, null);
    choiceGroup.append(optionA, null);
    form.append(choiceGroup);
    if (runnable == null) {
      form.addCommand(new Command("確認", 4, 1));
      form.setCommandListener(listener);
      form.setItemStateListener((ItemStateListener)listener);
      dialogDone = false;
      // selectedIndex starts from SelectionState and can be read through getSelectedIndex once the
      // dialog returns.
      selectedIndex = SelectionState.getInitialIndex();
      showScreen(form);
      while (!dialogDone)
        sleep(200L);
    }
    else {
      showScreen(form);
      runnable.run();
    }
    showScreen(before);
  }

  public static int getSelectedIndex() {
    return selectedIndex;
  }

  public static void showScreen(Displayable displayable) {
    display.setCurrent(displayable);
    // This waits until the display actually reports the new screen, checking every 100 ms.
    while (display.getCurrent() != displayable)
      sleep(100L);
  }

  public static void sleep(long time) {
    try {
      Thread.sleep(time);
    }
    catch (InterruptedException e)
    {
    }
  }

  public static final String[] split(String src, char ch) {
    // A null or empty string gives null rather than an empty array.
    if ((src == null) || (src.length() == 0))
    {
      return null;
    }
    int sPtr = 0;
    Vector data = new Vector();

    // Empty fields are kept. For example, "a,,b" gives ["a", "", "b"], and "a," gives ["a", ""].
    while (sPtr != -1) {
      int ePtr = src.indexOf(ch, sPtr);
      if (ePtr == -1) {
        data.addElement(src.substring(sPtr));
        sPtr = -1;
      } else {
        data.addElement(src.substring(sPtr, ePtr));
        sPtr = ePtr + 1;
      }
    }
    String[] str = new String[data.size()]; int i = 0;
    for (i = 0; i < data.size(); i++) {
      str[i] = ((String)data.elementAt(i));
    }
    return str;
  }

  // Subtracts the key bytes, repeated over the whole length, from a copy of the data.
  public static byte[] subtractKey(byte[] key, byte[] data)
  {
    byte[] result = null;
    if ((key == null) || (data == null)) {
      throw new IllegalArgumentException();
    }
    int bPtr = 0;
    result = new byte[data.length];
    System.arraycopy(data, 0, result, 0, data.length);
    // Full key passes run first, and then the leftover bytes use the start of the key. For 5 data
    // bytes and a 2-byte key, bytes 0..3 use two passes and byte 4 uses key[0]. Byte subtraction
    // wraps around.
    for (int i = 0; i < data.length / key.length; i++)
      for (int ePtr = 0; ePtr < key.length; ePtr++)
        result[(bPtr++)] -= key[ePtr];
    for (int i = 0; i < data.length % key.length; i++)
    {
      result[(bPtr++)] -= key[i];
    }
    return result;
  }

  public static byte[] loadKey(String dataName, String keyName)
  {
    DataInputStream data = null;
    DataInputStream key = null;
    byte[] bindata = (byte[])null;
    byte[] rtnbin = (byte[])null;
    boolean f = true;

    try {
      data = ResourceLoader.open(dataName);
      bindata = new byte[data.available()];
      // The buffer is sized from available(), but only readSize bytes are counted. That count is
      // what dataLength records.
      int readSize = data.read(bindata);
      rtnbin = new byte[readSize];
      try {
        key = ResourceLoader.open(keyName);
        byte[] keybin = new byte[key.available()];
        key.read(keybin);
        rtnbin = subtractKey(keybin, bindata);
      }
      catch (Exception e) {
        // If the key cannot be read, the method returns the raw bytes instead of the subtracted
        // ones.
        f = false;
        System.out.println("Get key error: keyname=" + keyName + "Exception=" + e.toString());
      }
      setDataLength(readSize);
    }
    catch (Exception e)
    {
    }
    finally
    {
      if (data != null) {
        try {
          data.close();
          key.close();
        }
        catch (Exception e)
        {
        }
      }
    }
    // If the data resource itself cannot be opened, f stays true and rtnbin is still null, so the
    // method returns null.
    return f ? rtnbin : bindata;
  }

  private static int getDataLength() {
    return dataLength;
  }
  private static void setDataLength(int dataLength) {
    DialogHelper.dataLength = dataLength;
  }

  public static String[] loadParameters(int size)
  {
    String[] values = new String[size];
    byte[] bindata = loadKey("fi", "key");
    // new String uses the platform default encoding and only the bytes actually read.
    String[] data = split(new String(bindata, 0, getDataLength()), '\n');
    try {
      // Each line is name=value followed by one trailing character.
      for (int i = 0; i < size; i++) {
        // For example, the line "speed=12x" gives "12". If a line is missing or too short, the
        // loop stops and that entry and all later ones stay null.
        values[i] = data[i].substring(data[i].indexOf("=") + 1, data[i].length() - 1);
      }
    }
    catch (Exception e)
    {
      System.out.println("parameters Fi Error Exception=" + e.toString());
    }

    return values;
  }
}
