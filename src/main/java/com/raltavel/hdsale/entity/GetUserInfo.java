/*
 * Returns sample user values by picking one entry at random from fixed public arrays of names,
 * IDs, rewards, dates and counts. Each getter works alone and shares no state but those arrays,
 * which callers may replace.
 */
package com.raltavel.hdsale.entity;

import java.util.Random;

public class GetUserInfo {
	public String[] name={"\ufffd\ufffd\ufffd\ufffd","\ufffd\ufffd\ufffd\ufffd","\ufffd\ufffd\ufffd\ufffd","\ufffd\ufffd\ufffd\ufffd","\ufffd\ufffd\ufffd\ufffd\ufffd"};
	public String[] id={"3215412321","434242111","123464331","454363212","2321323411"};
	public UserReward[] userreward={UserReward.display,UserReward.earphone,UserReward.mouse,UserReward.integration};
	public String[]  date={"2015/12/24","2015/12/25","2015/12/26","2015/12/27","2015/12/29"};
	public String[] luckcount={"4","6","7","8","9","10"};
	public String getusername(){
		// Each getter seeds a new Random with the current millisecond plus its own offset, so two
		// calls in the same millisecond return the same entry. nextInt(length) keeps the index in
		// range; for the six luckcount values that range is 0 to 5. An empty array would make
		// nextInt throw IllegalArgumentException.
		Random r=new Random(System.currentTimeMillis()+1000);
		int index=r.nextInt(name.length);
		return name[index];
	}
	
	public String getuserid(){
		Random r=new Random(System.currentTimeMillis()+2000);
		int index=r.nextInt(id.length);
		return id[index];
	}
	
	public UserReward getuserreward(){
		Random r=new Random(System.currentTimeMillis()+3000);
		int index=r.nextInt(userreward.length);
		return userreward[index];
	}
	
	public String getuserdate(){
		Random r=new Random(System.currentTimeMillis()+4000);
		int index=r.nextInt(date.length);
		return date[index];
	}
	
	public String getluckcount(){
		Random r=new Random(System.currentTimeMillis()+5000);
		int index=r.nextInt(luckcount.length);
		return luckcount[index];
	}
}
