package de.belvirex.adlm.udbf;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DataObject;
import de.belvirex.adlm.connection.DateFormatFactory;
import de.belvirex.adlm.connection.StandardDataObject;
import de.belvirex.adlm.plugin.PluginDecoder;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ListIterator;

/**
 * this class reads in the UniversalDataBinFile (.dat) format
 * and decodes it to a StandardDataObject
 */
public class DatDecoder extends PluginDecoder {

  /**
   * activate / run the decoder in debug mode
   */
  public final static boolean DEBUG = false;

  // values for possible time check actions - used if time stamps go backwards
  // or jump too far ahead
  private final static int TCA_THROW_ERROR = 1;
  /**
   * Only the value in iTimeCheckAction is applied, so as set here a bad time step drops the rest
   * of the file and never throws.
   */
  private final static int TCA_IGNORE_ERROR = 2;
  private final static int TCA_DROP_DATA_AFTER_ERROR = 3;

  // the time check action applied by this class
  private final static int iTimeCheckAction = TCA_DROP_DATA_AFTER_ERROR;

  // maximum allowed time step between two data rows
  private long lTimeCheck = 100000;

  /**
   * Pattern for the startTime property: day.month.year hour:minute:second, 24-hour clock.
   */
  public static final String strDateFormat = "dd.MM.yyyy HH:mm:ss";

  /**
   * decode the given dat InputStream to a DataObject
   */
  public DataObject decode(InputStream is, ConnectionInfo conInf) throws IOException {
    DatFileReader dfr = new DatFileReader(is);

    Header header = new Header();

    // The endian flag is a single byte, so it reads the same in either order. It must reach the
    // reader before any multi-byte value is read.
    header.isBigEndian = dfr.readByte("isBigEndian");
    dfr.setBigEndian(header.isBigEndian);

    // Header fields are read strictly in file order; moving or skipping one shifts every later
    // read.
    header.version = dfr.readShort("Version");
    header.typeVendor = dfr.readString("Vendor");

    header.withCheckSum = dfr.readByte("withCheckSum");

    dfr.setWithCheckSum(header.withCheckSum);

    header.moduleAdditionalDataLen = dfr.readAdditionalData("moduleAdditionalData");

    header.startTimeToDayFactor = dfr.readDouble("startTimeToDayFactor");

    header.dActTimeDataType = dfr.readShort("dActTimeDataType");

    header.dActTimeToSecondFactor = dfr.readDouble("dActTimeToSecondFactor");

    header.startTime1900 = dfr.readDouble("startTime");
    // Must run after startTime1900 is read, because startTime1970 is used below for the start date
    // and every row time.
    header.calculateUnixTime(); //we need unix time
    header.sampleRate = dfr.readDouble("sampleRate");

    // replace the generic vendor name of the format
    if (header.typeVendor.equals("UniversalDataBinFile - GANTNER instruments"))
      header.typeVendor = "Example Instruments";
    header.variableCount = dfr.readShort("variableCount");

    // Every variable is read in full even when it is dropped, so the stream stays aligned with the
    // next record.
    for (int i = 0; i < header.variableCount; i++) {
      VariableMeta vm = new VariableMeta();
      vm.varName = dfr.readString("varName");

      vm.dataDirection = dfr.readShort("dataDirection");

      vm.dataType = dfr.readShort("dataType");

      vm.fieldLen = dfr.readShort("fieldLen");

      vm.precision = dfr.readShort("precision");

      vm.varUnit = dfr.readString("varUnit");

      vm.additionalDataLen = dfr.readAdditionalData("additionalDataLen");

      // keep only variables with data direction 0 or 2 and a supported data type (1..12)
      if ((vm.dataDirection == 0x00 || vm.dataDirection == 0x02) && (vm.dataType > 0x00 && vm.dataType < 0x0D))
        header.varMeta.add(vm);
    }
    // from now on only the kept variables are counted
    header.variableCount = (short) header.varMeta.size();

    // convert the variable meta data to arrays for the result object
    String[] arrNames = new String[header.variableCount];
    // Arrays are sized by the kept count, not the count in the file.
    String[] arrUnits = new String[header.variableCount];
    int[] arrColTypes = new int[header.variableCount];
    int[] arrColBitSizes = new int[header.variableCount];
    int i = 0;
    ListIterator<VariableMeta> li = header.varMeta.listIterator();
    while (li.hasNext()) {
      VariableMeta vm = li.next();

      arrNames[i] = vm.varName;
      arrUnits[i] = vm.varUnit;

      // map the dat data type to a column type and bit size
      arrColTypes[i] = -1;
      arrColBitSizes[i] = -1;
      // Only types 1..12 survive the filter above, so the -1 defaults are always overwritten.
      switch (vm.dataType) {
      case 1:
        arrColTypes[i] = DataObject.BOOL;
        arrColBitSizes[i] = 8;
        break;
      case 2:
        arrColTypes[i] = DataObject.INT;
        arrColBitSizes[i] = 8;
        break;
      case 3:
        arrColTypes[i] = DataObject.UINT;
        arrColBitSizes[i] = 8;
        break;
      case 4:
        arrColTypes[i] = DataObject.INT;
        arrColBitSizes[i] = 16;
        break;
      case 5:
        arrColTypes[i] = DataObject.UINT;
        arrColBitSizes[i] = 16;
        break;
      case 6:
        arrColTypes[i] = DataObject.INT;
        arrColBitSizes[i] = 32;
        break;
      case 7:
        arrColTypes[i] = DataObject.UINT;
        arrColBitSizes[i] = 32;
        break;
      case 8:
        arrColTypes[i] = DataObject.FLOAT;
        arrColBitSizes[i] = 32;
        break;
      case 9:
        arrColTypes[i] = DataObject.BITSET;
        arrColBitSizes[i] = 8;
        break;
      case 10:
        arrColTypes[i] = DataObject.BITSET;
        arrColBitSizes[i] = 16;
        break;
      case 11:
        arrColTypes[i] = DataObject.BITSET;
        arrColBitSizes[i] = 32;
        break;
      case 12:
        arrColTypes[i] = DataObject.FLOAT;
        arrColBitSizes[i] = 64;
        break;
      default:
        break;
      }
      i++;
    }
    StandardDataObject result = new StandardDataObject(arrNames, arrUnits, arrColTypes, arrColBitSizes);
    SimpleDateFormat sdf = DateFormatFactory.create(strDateFormat);//here: converts unix time to date string
    String strDate = sdf.format(new Date(header.startTime1970));
    result.putProperty("isBigEndian", "" + header.isBigEndian);
    // vendor / version
    result.putProperty("Version", "" + header.version);
    result.putProperty("Vendor", "" + header.typeVendor);
    result.putProperty("withCheckSum", "" + header.withCheckSum);
    result.putProperty("moduleAdditionalData", "" + header.moduleAdditionalDataLen);
    result.putProperty("startTimeToDayFactor", "" + header.startTimeToDayFactor);
    result.putProperty("dActTimeDataType", "" + header.dActTimeDataType);
    result.putProperty("dActTimeToSecondFactor", "" + header.dActTimeToSecondFactor);
    result.putProperty("startTime", strDate);
    result.putProperty("sampleRate", "" + header.sampleRate);

    //reading the measurment data

    dfr.skipAsterisks();
    boolean bEof = false;
    long lDeltaTime;
    long lPreviousTime = 0L;
    while (!bEof) {
      double[] arrValues = new double[header.variableCount];
      // for all datarows
      long lTime = 0;
      // The time stamp is a 4-byte int before the values of each row. It is scaled to
      // milliseconds before rounding, so fractions of a second are kept: raw 1234 × 0.001 gives
      // 1234 ms.
      if (header.gotTimeStamps()) {
        lTime = dfr.readInt("");
        // the time stamp is relative to the start time - scale it to milliseconds
        lTime = Math.round(lTime * header.dActTimeToSecondFactor * 1000);
        lTime += header.startTime1970; //to unix time
      }
      // End of file is checked after the time stamp, so a stream that ends on a row boundary stops
      // before any values are read.
      bEof = dfr.reachedEndOfFile();

      int iVarCount = 0;
      ListIterator<VariableMeta> metaIterator = header.varMeta.listIterator();
      // A row cut short by end of file is never added, because bEof also blocks addMeasurement.
      while (metaIterator.hasNext() && !bEof) {
        VariableMeta vm = metaIterator.next();
        // Bytes, shorts and ints arrive as signed Java values; the unsigned types 3, 5 and 7 are
        // masked to their unsigned range. Case 0 is unreachable since type 0 was filtered out.
        switch (vm.dataType) {
        case 0x00:
          arrValues[iVarCount] = 0d;
          break;
        case 0x01:
          arrValues[iVarCount] = dfr.readByte("");
          break;
        case 0x02:
          arrValues[iVarCount] = dfr.readByte("");
          break;
        case 0x03:
          arrValues[iVarCount] = dfr.readByte("") & 0xFF;
          break;
        case 0x04:
          arrValues[iVarCount] = dfr.readShort("");
          break;
        case 0x05:
          arrValues[iVarCount] = dfr.readShort("") & 0xFFFF;
          break;
        case 0x06:
          arrValues[iVarCount] = dfr.readInt("");
          break;
        case 0x07:
          arrValues[iVarCount] = dfr.readInt("") & 0xFFFFFFFFL;
          break;
        case 0x08:
          arrValues[iVarCount] = dfr.readFloat("");
          break;
        case 0x09:
          arrValues[iVarCount] = dfr.readByte("");
          break;
        case 0x0A:
          arrValues[iVarCount] = dfr.readShort("");
          break;
        case 0x0B:
          arrValues[iVarCount] = dfr.readInt("");
          break;
        case 0x0C:
          arrValues[iVarCount] = dfr.readDouble("");
          break;
        default:
          arrValues[iVarCount] = 0d;
          break;
        }
        // Precision 2 gives exp 100. Int types 2..7 are divided, so raw 1234 becomes 12.34, and
        // floats are rounded, so 3.14159 becomes 3.14. Types 1 and 9..12 stay unchanged.
        double exp = Math.pow(10d, vm.precision);

        // round float values to the given precision
        if (vm.dataType == 0x08)
          arrValues[iVarCount] = Math.round(arrValues[iVarCount] * exp) / exp;
        // scale integer values by the given precision
        if (0x01 < vm.dataType && vm.dataType < 0x08)
          arrValues[iVarCount] /= exp;

        bEof = dfr.reachedEndOfFile();
        iVarCount++;
      }
      // lPreviousTime > 0 skips the first row, and every row when the file has no time stamps,
      // since lTime then stays 0.
      lDeltaTime = lTime - lPreviousTime;
      // not for the first element...
      if (!bEof && lPreviousTime > 0)
        if (lDeltaTime < 0 || lDeltaTime > lTimeCheck * header.dActTimeToSecondFactor * 1000.0)
          switch (iTimeCheckAction) {
          case TCA_THROW_ERROR:
            throw new IOException("Data in the dat-file is not in chronic order");
          case TCA_IGNORE_ERROR:
            break;
          // Setting bEof both skips adding this row and ends the loop, leaving the rest of the
          // stream unread.
          case TCA_DROP_DATA_AFTER_ERROR:
            // drop this and all following data rows
            bEof = true;
            break;
          }
      lPreviousTime = lTime;

      if (!bEof) {
        result.addMeasurement(lTime, arrValues);
      }

    }

    return result;
  }

  /**
   * Must equal the name PluginManager.getDecoder matches, or this decoder cannot be created from
   * configuration.
   */
  public String getName() {
    return "dat_decoder";
  }

  /**
   * create the default configuration XMLNode of this PluginDecoder
   */
  public XMLNode createDefaultNode() {
    // Yields a node that PluginManager resolves back to a DatDecoder through its name child.
    XMLNode xDefault = new XMLNode("decoder");
    XMLNode xName = new XMLNode("name", getName());
    xDefault.addNode(xName);

    return xDefault;
  }

  public String getLabelKey(String strTagName) {
    return null;
  }

  public String getFieldType(String strTagName) {
    return null;
  }

  /**
   * constructs a DatDecoder without configuration
   */
  public DatDecoder() {
  }

  /**
   * constructs a DatDecoder with the given configuration
   */
  public DatDecoder(XMLNode xPluginNode) {
    this.xPluginNode = xPluginNode;
  }

}
