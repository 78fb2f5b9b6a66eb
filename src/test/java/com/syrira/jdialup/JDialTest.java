/*
 * Tests JDial against a freshly reset working directory. One test stores entry properties with two
 * sub-entries and reads them back. Another checks the results for a missing entry and for refused
 * names. The last loads JDial in a separate class loader whose native library cannot be found.
 */
package com.syrira.jdialup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.WorkDir;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

class JDialTest
{
   /**
    * Builds an ISDN sub-entry; calls differ only in device and phone number.
    */
   private static JDSubEntryProperties sub(String strDevice, String strPhone)
   {
      JDSubEntryProperties s = new JDSubEntryProperties();
      s.deviceName = strDevice;
      s.deviceType = JDEntryProperties.Isdn_TYPE;
      s.localPhoneNumber = strPhone;
      return s;
   }

   @Test
   void entryPropertiesWithSubEntriesComeBackInPlace() throws Exception
   {
      WorkDir.reset();
      JDial jd = new JDial(null);
      JDEntryProperties p = new JDEntryProperties();
      p.setDeviceName("modem0");
      p.setDeviceType(JDEntryProperties.Modem_TYPE);
      p.setLocalPhoneNumber("0301");
      p.setIpAddressDns("127.0.0.3");
      p.setCountryID(49);
      p.setShowNotification(true);
      p.setVpnStrategy(JDEntryProperties.VS_L2tpOnly);
      p.setIdleTimeout(JDEntryProperties.RASIDS_Disabled);
      p.setPreviewPhoneNumber(true);
      p.setSubEntries(new JDSubEntryProperties[] {sub("isdn1", "0302"), sub("isdn2", "0303")});
      // createEntry reports success as 1 here. The user and password are not read back later.
      assertEquals(1, jd.createEntry("multi", p, "u", "pw"));

      JDEntryProperties r = jd.getEntryProperties("multi");
      assertEquals("0301", r.getLocalPhoneNumber());
      assertEquals("127.0.0.3", r.getIpAddressDns());
      assertEquals(49, r.getCountryID());
      // ShowDialingProgress was never set, so reading it back as false shows that an unset flag
      // stays off.
      assertTrue(r.getShowNotification() && r.getPreviewPhoneNumber() && !r.getShowDialingProgress());
      assertEquals(JDEntryProperties.VS_L2tpOnly, r.getVpnStrategy());
      assertEquals(JDEntryProperties.RASIDS_Disabled, r.getIdleTimeout());
      // The sub-entries keep their order: index 1 is the second one passed in, isdn2 with 0303.
      assertEquals(2, r.getSubEntries().length);
      assertEquals("isdn2", r.getSubEntries()[1].deviceName);
      assertEquals("0303", r.getSubEntries()[1].localPhoneNumber);
      assertEquals(JDEntryProperties.Isdn_TYPE, r.getSubEntries()[0].deviceType);
   }

   @Test
   void missingEntryAndDisallowedNames() throws Exception
   {
      WorkDir.reset();
      JDial jd = new JDial(null);
      JDEntryProperties p = new JDEntryProperties();
      // The three calls report a missing entry in different ways: dialAsync returns NO_SUCH_ENTRY,
      // setEntryProperties returns -7 and getEntryProperties returns null.
      assertEquals(JDial.NO_SUCH_ENTRY, jd.dialAsync("gone"));
      assertEquals(-7, jd.setEntryProperties("gone", p));
      assertNull(jd.getEntryProperties("gone"));
      // An empty name, or a name holding '/' or ':', is refused with -1 by both create methods.
      assertEquals(-1, jd.createModemEntry("", jd.getModemDeviceNames()[0], "", "", "0301"));
      assertEquals(-1, jd.createModemEntry("a/b", jd.getModemDeviceNames()[0], "", "", "0301"));
      assertEquals(-1, jd.createEntry("a:b", p, null, null));
   }

   @Test
   void missingLibraryFailsConstruction() throws Exception
   {
      // The loader sees only the location JDial was loaded from, with the platform loader as
      // parent. JDial and JDNotification are therefore loaded anew, and findLibrary sends the
      // native load to a path that does not exist.
      URL classes = JDial.class.getProtectionDomain().getCodeSource().getLocation();
      ClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())
      {
         @Override
         protected String findLibrary(String libname)
         {
            return "/nonexistent/lib" + libname + ".so";
         }
      };
      Class<?> dial = loader.loadClass(JDial.class.getName());
      // Reflection wraps the constructor's exception in InvocationTargetException. The cause is
      // compared by class name because its JDException comes from the other loader, not from the
      // test's.
      InvocationTargetException ex = assertThrows(InvocationTargetException.class,
         () -> dial.getConstructor(loader.loadClass(JDNotification.class.getName())).newInstance((Object) null));
      assertEquals(JDException.class.getName(), ex.getCause().getClass().getName());
      assertInstanceOf(UnsatisfiedLinkError.class, ex.getCause().getCause());
      // After the library failed to load, the static getErrorMessage still returns, and its result
      // is null.
      assertNull(dial.getMethod("getErrorMessage", int.class).invoke(null, 623));
   }
}
