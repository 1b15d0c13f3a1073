/*
 * Holds the IMAP enum of message identifiers, plus a static toString(int) that turns a numeric
 * identifier back into a constant's name. Each case number equals the ordinal of the constant it
 * returns, because the cases follow the declaration order. Adding, removing or reordering
 * constants therefore also needs the switch to change, or numbers will map to the wrong names.
 */
package tw.com.velrenia.papago;

public class MSG {
		public enum IMAP {
		    INVALID,
		    HELLO_REQ,
		    WORLD_CNF,
		    INIT_REQ,
		    INIT_CNF,
		    BEGIN_INITIAL_DOWNLOAD_REQ,
		    BEGIN_UPDATE_REQ,
		    WIFI_CONN_IND,
		    WIFI_DISCONN_IND,
		    MOBILE_CONN_IND,
		    MOBILE_DISCONN_IND,
		    ABORT_REQ,
		    ABORT_CNF,
		    ITEM_DOWNLOADED_IND,
		    PROCEEDING_IND,
		    PENDING_IND,
		    COMPLETE_IND,
		    PAUSE_REQ,
		    RESUME_REQ,
		    PROGRESS_IND;

		    /**
		     * Maps a number to the name of the constant with that ordinal: 4 gives "INIT_CNF" and
		     * 19 gives "PROGRESS_IND". For 0 to 19 this gives the same text as
		     * values()[trxMsgID].toString().
		     */
		    public static String toString(int trxMsgID)
		    {
		        String returnString;
		        switch(trxMsgID)
		        {
		            case 0: 
		                returnString = INVALID.toString();
		                break;
		            case 1: 
		                returnString = HELLO_REQ.toString();
		                break;
		            case 2: 
		                returnString = WORLD_CNF.toString();
		                break;
		            case 3: 
		                returnString = INIT_REQ.toString();
		              	    break;
		            case 4: 
		                returnString = INIT_CNF.toString();
		              	    break;
		              case 5: 
		                  returnString = BEGIN_INITIAL_DOWNLOAD_REQ.toString();
		                	    break;
		              case 6:
						  returnString = BEGIN_UPDATE_REQ.toString();
						  break;
		              case 7:
		                  returnString = WIFI_CONN_IND.toString();
		                  break;
		              case 8:
		                  returnString = WIFI_DISCONN_IND.toString();
		                  break;
		              case 9:
		                  returnString = MOBILE_CONN_IND.toString();
		                  break;
		              case 10:
		                  returnString = MOBILE_DISCONN_IND.toString();
		                  break;
		              case 11:
                          returnString = ABORT_REQ.toString();
                          break;
		              case 12:
                        returnString = ABORT_CNF.toString();
                          break;
		              case 13:
                          returnString = ITEM_DOWNLOADED_IND.toString();
                        break;
		              case 14:
                          returnString = PROCEEDING_IND.toString();
                          break;
		              case 15:
                          returnString = PENDING_IND.toString();
                          break;
		              case 16:
                          returnString = COMPLETE_IND.toString();
                          break;
		              case 17:
                          returnString = PAUSE_REQ.toString();
                          break;
		              case 18:
                          returnString = RESUME_REQ.toString();
                          break;
		              case 19:
                          returnString = PROGRESS_IND.toString();
                          break;
		            // Numbers outside 0 to 19, negatives included, fail the assert only when
		            // assertions are enabled. Otherwise the method returns null, so callers must
		            // handle a null name.
		            default:
		                assert(false);
		                returnString = null;
		                break;
		        }
		        
		        return returnString;
		    }
		};
}
