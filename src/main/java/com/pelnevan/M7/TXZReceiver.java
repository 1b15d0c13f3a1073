/*
 * Turns PAPAGO_BROADCAST_RECV broadcasts into calls to PapagoJNI.commandxPaPaGO, taking the
 * command number from the int KEY_TYPE extra. Most types pass no data; the destination type adds a
 * name and scaled coordinates, and type 13632 passes a registration code. Calls go out only after
 * PapagoJNI.init is set, and a destination that arrives earlier is parked in static fields on
 * Papago instead.
 */
package com.pelnevan.M7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.papago.S1.Papago;

public class TXZReceiver  extends BroadcastReceiver {
	
	
	 @Override
	    public void onReceive(Context context, Intent intent) {
		    String action = intent.getAction();
		    int POINT_TYPE = 0;
		    // A missing KEY_TYPE extra yields 0, which no case handles, so such a broadcast does
		    // nothing.
		    POINT_TYPE=intent.getIntExtra("KEY_TYPE", 0);
		    
		    if (action == null) {
		        return;
		    }
			
		    
			if(action.equals("AUTONAVI_STANDARD_BROADCAST_RECV"))
			{
			}
			else
			if(action.equals("PAPAGO_BROADCAST_RECV"))
			{
				switch(POINT_TYPE)
				{
				    case 10010:   //全螢幕
				    {
				    	if(PapagoJNI.init) {
				    		PapagoJNI.commandxPaPaGO(107,null, 0, 0 );
				    	}
				    }
				        break;
				  case 10038:   //導航目的地
				  {
					String POINAME = "";
					double LAT = 0;
					double LON = 0;
					long NaviTo_lat = 0;
					long NaviTo_lon = 0;
					String NaviTo_name = "";
					POINAME=intent.getStringExtra("POINAME");
					LAT=intent.getDoubleExtra("LAT",0);
					LON=intent.getDoubleExtra("LON",0);
					
					NaviTo_name = (POINAME == null)? "none" : POINAME;
					// Degrees are scaled to millionths and truncated toward zero, so 25.0330
					// becomes 25033000; a coordinate of exactly 0 stays 0 and is treated as
					// missing below.
					if(LAT != 0) {
						NaviTo_lat = (long)(LAT*1000000);
					}
					if(LON != 0) {
						NaviTo_lon = (long)(LON*1000000);
					}
		  			
		  			// Both scaled values must be nonzero, so a missing LAT or LON extra, or either
		  			// value equal to 0, sends nothing.
		  			if(NaviTo_lat!=0&&NaviTo_lon!=0)
		  			{
		  				if(PapagoJNI.init) {
		  					// The int casts keep the value because 180 degrees scales to
		  					// 180000000, below the int limit of 2147483647; longitude is passed
		  					// before latitude.
		  					PapagoJNI.commandxPaPaGO(202,NaviTo_name , (int)NaviTo_lon, (int)NaviTo_lat );
		  				}
		  				else {
		  					// not ready yet: keep the destination for later
		  					Papago.NaviTo_name = NaviTo_name;
		  					Papago.NaviTo_lon = NaviTo_lon;
		  					Papago.NaviTo_lat = NaviTo_lat; 
		  					Papago.bTXZdatain = true;
		  				}
			  		}
					
				  }
				  break;
				  case 10039:   //導航回家
				  {
				 	if(PapagoJNI.init) {
						PapagoJNI.commandxPaPaGO(204,null, 0, 0 );
				 	}
				  }
				 break;
				  case 10040:   //導航回公司
				  {
					if(PapagoJNI.init) {
						PapagoJNI.commandxPaPaGO(203,null, 0, 0 );
					}
				  }
				 break;
				  case 10041:   //導航至我的最愛
				  {
					if(PapagoJNI.init) {
						PapagoJNI.commandxPaPaGO(205,null, 0, 0 );
					}
				  }
				 break;
				  case 10042://離開目的地 
				  {
					if(PapagoJNI.init) {
						PapagoJNI.commandxPaPaGO(206,null, 0, 0 );
					}
				  }
				 break;
				  case 10043://導航設定
				  {
					if(PapagoJNI.init) {
						PapagoJNI.commandxPaPaGO(207,null, 0, 0 ); 
					}
				  }
				 break;
				  case 10044://跳出去玩
				  {
					if(PapagoJNI.init) {
						PapagoJNI.commandxPaPaGO(208,null, 0, 0 );
					}
				  }
				 break;
				  case 10045: //跳出去住
				  {
					if(PapagoJNI.init) {
						PapagoJNI.commandxPaPaGO(209,null, 0, 0 );
					}
				  }
				 break;
				  case 10046: //跳出去加油
				  {
					if(PapagoJNI.init) {
						PapagoJNI.commandxPaPaGO(210,null, 0, 0 );
					}
				  }
				 break;
				 
				//收到BroadCast,會送來動態註冊
				  case 13632: // 0x3540 
				  {
					  String OnLineRegisterCode ="";
					  // getStringExtra gives null when the extra is absent, and that null is
					  // passed on unchanged.
					  OnLineRegisterCode = intent.getStringExtra("OnLineRegisterCode");
					  if(PapagoJNI.init) {
						  PapagoJNI.commandxPaPaGO(909,OnLineRegisterCode, 0, 0 );
					  }
					  
				  }
				 
				 break;
				
				}

				
			}
			
			
	}

}
