/*
 * Shows search results held in the application's shared SearchList and loads further result pages
 * when the user pulls past the end of the list. Each pull starts a FindMoreThread for the next
 * page number; the thread fetches that page's HTML, cuts it into item blocks, parses each block
 * into a FindItem and hands the batch to the UI thread, which appends it to SearchList and redraws
 * through FindAdapter. Tapping a row opens a five-entry menu whose choices copy the item's link,
 * open it in an installed app or show prompts. Some prompt answers close this screen with
 * RESULT_OK.
 */
package org.valrono.dribsearch.sample;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.btsearch.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FindResult extends BaseActivity {
	
	public  PullToRefreshListView listview1;
	public  FindAdapter findadapter;
	 private String SearchStr=null;
	/**
	 * Next page number to request. It starts at 2 and goes up by one on every load-more request;
	 * a failed request gives its page back when no later one was made.
	 */
	private int CurPage=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_result);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
		// The query comes from the "search" extra and is sent URL-encoded with every load-more
		// request.
		SearchStr=getIntent().getStringExtra("search");
		listview1 = (PullToRefreshListView) findViewById(R.id.listView1);
		
		  // Only a pull at the bottom of the list triggers onRefresh, so a refresh here always
		  // means loading the next page.
		  listview1.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		  // The adapter holds the application list itself. Items added to SearchList appear once
		  // notifyDataSetChanged runs.
		  findadapter=new FindAdapter(this, getFindList());
		  listview1.setAdapter(findadapter);
		  
		  listview1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					
					 SearchMoreStr(SearchStr);
					// The pull indicator closes at once because the work runs on another thread;
					// the progress shown by SearchMoreStr covers the actual load.
					listview1.onRefreshComplete();
				}
			});
		  
		  listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				     // The row position indexes SearchList directly, since that list is the same
				     // object the adapter draws from.
				     final  FindItem item=((GlobalValue)getApplication()).SearchList.get(position);
				     final String[] items = {"复制磁力链接.","用迅雷下载","用115下载","在线云播影片","访问PC版，功能超强"};
				     
				     // The callback receives the index of the chosen entry in items, from 0 to 4,
				     // and each if block handles one index.
				     showPopupMenu(items, new ResultCallBack3() {
				    	 
						@Override
						public void callback(int i) {
							
							if(i==0){
								 ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								 cmb.setText(item.link.trim());  
								  showToast("磁力链接,复制成功.");
							}
							if(i==1){
								 // Entries 1 and 2 follow the same flow and differ only in the
								 // package they require. The link is opened with ACTION_VIEW so
								 // the installed app can take it.
								 boolean installed=isAppInstalled(FindResult.this, "com.xunlei.downloadprovider");
								 if(installed){
						
									 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
								     intent.addCategory(Intent.CATEGORY_DEFAULT);
								     startActivity(intent);
								 }else{
								
									 showAlert2("您没有安装过迅雷，无法进行下载，请到软件推荐页面下载并安装?","去看看","取消",new ResultCallBack() {
										
										@Override
										public void callback(boolean flag) {
											if(flag){
												 // Accepting the prompt closes this screen with
												 // RESULT_OK and an empty intent, leaving it to the
												 // calling activity to react.
												 Intent intent = new Intent();    
										         setResult(RESULT_OK, intent);
										         finish();
											}
										}
									});
								 }
							}
							if(i==2){
								 boolean installed=isAppInstalled(FindResult.this, "com.ylmf.androidclient");
								 if(installed){
						
									 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
								     intent.addCategory(Intent.CATEGORY_DEFAULT);
								     startActivity(intent);
								 }else{
									 showAlert2("您没有安装过115网盘，无法进行下载，请到软件推荐页面下载并安装?","去看看","取消",new ResultCallBack() {
										
										@Override
										public void callback(boolean flag) {
											if(flag){
												 Intent intent = new Intent();    
										         setResult(RESULT_OK, intent);
										         finish();
											}
										}
									});
								 }
							}
							if(i==3){
								
								// Entry 3 never plays anything; it only shows this prompt.
								showAlert2("您没有安装过合适的视频播放器，请去推荐软件中下载几款我们推荐的视频播放APP?","去看看","取消",new ResultCallBack() {
									
									@Override
									public void callback(boolean flag) {
										if(flag){
											 Intent intent = new Intent();    
									         setResult(RESULT_OK, intent);
									         finish();
										}
									}
								});
							}
							
							if(i==4){
								showAlert2("BTSearch PC版本功能很强，支持7个BT搜索引擎，支持6电驴服务器搜索，直接播放下载无停顿，前往主页？","去看看","取消",new ResultCallBack() {
									
									@Override
									public void callback(boolean flag) {
										if(flag){
											// Opens the site address from GlobalConstValue with
											// ACTION_VIEW.
											Uri uri = Uri.parse(GlobalConstValue.website);    
										    startActivity(new Intent(Intent.ACTION_VIEW, uri));
										}
									}
								});
								
							}
						}
					});
				    
				}
			});
		 
	}
	

	
    

    /**
     * The home item is the up arrow enabled in onCreate and behaves like back; every other item
     * goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
		  boolean r=false;
		   switch (item.getItemId()){
		   case android.R.id.home:
			   onBackPressed();
		       r=true;
		       break;
		    default:
		      r=super.onOptionsItemSelected(item);
		      break;
		   }
		    return	r;
	}
    
   /**
    * Collects the name of each installed package and checks membership, so the cost grows with the
    * number of installed apps. Flag 0 requests no extra package details.
    */
   public boolean isAppInstalled(Context context, String packagename) {
         List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
         List<String> pName = new ArrayList<String>();
         if (pinfo != null) {
         for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                 pName.add(pn);
             }
         }
          return pName.contains(packagename);
    }
    
    /**
     * The current CurPage is captured before the increment, so successive pulls ask for pages 2,
     * 3, 4, and so on; a failed page is asked for again by the pull after it.
     */
    private   void SearchMoreStr(String SearchStr)
    {
      	// The runnable copies the page number at creation, so the increment after start does not
      	// change the page it fetches.
      	Runnable r=new FindMoreThread(CurPage, SearchStr);
          Thread  mThread=new Thread(r);
          showProgress("搜索中...",mThread);
          mThread.start();
          CurPage++;

    
    }
    
    /**
     * The new page's items have just been appended to SearchList. This only redraws the list and
     * must run on the UI thread.
     */
    private void AddFindItem()
    {
    	
    	findadapter.notifyDataSetChanged();
    	
    	
    }
    /**
     * Empties the shared list and redraws. Because the adapter holds that same list object, the
     * view becomes empty.
     */
    private void ClearFindItem()
    {

    	 ((GlobalValue)getApplication()).SearchList.clear();
    	 findadapter.notifyDataSetChanged();
   
    }
    
    /**
     * Returns the application's list object itself, so additions made through it are seen by the
     * adapter and by every other user of GlobalValue.
     */
    private ArrayList<FindItem> getFindList() {
        return ( (GlobalValue)getApplication()).SearchList;
    }
    
    
    /**
     * Fetches and parses one result page. page and searchstr are fixed at construction, and
     * results reach the UI only through runOnUiThread.
     */
    public    class FindMoreThread implements Runnable
	{
        
    	int page;
    	String searchstr;
    	public FindMoreThread(int page,String searchstr)
    	{
    		this.page=page;
    		this.searchstr=searchstr;
    	}
		@Override
		public void run() {
			
			try {
				// The page's items are gathered here and handed to SearchList on the UI thread.
				final ArrayList<FindItem> found=new ArrayList<FindItem>();
				// An empty response skips parsing, and the UI step then appends an empty batch.
				String ResultData=HttpRequest.SearchMoreResult(page,MainActivity.toURLEncoded(searchstr));
                if(ResultData.length()!=0)
                {   
                	if(ResultData.length()!=0)
                	{   
                		 // This offset tracks the scan position in the HTML.
                		 int offset=0;
                		 // Takes at most 20 items per page. A block runs up to the next
                		 // search-item marker, or to the end of the page for the last one.
                		 for(int j=0;j<20;j++)
                		 { 
                			
                		    int start=ResultData.indexOf("<div class=\"search-item\">", offset);
                		    if(start==-1) break;
                		    // Searching from start+1 skips the block's own marker. Example:
                		    // markers at 100 and 900 give a first block of 100 to 899 and move
                		    // offset to 900.
                		    int end=ResultData.indexOf("<div class=\"search-item\">", start+1);
                		    if(end==-1) end=ResultData.length();
                		    offset=end;
                		    
                		    String itemstr=ResultData.substring(start, end);
                		    
                		    int offsetpos=0;
                		    FindItem item=new FindItem();
                		    // The name is the anchor text after the first target="_blank" link,
                		    // with highlight span tags stripped. For example, "<span
                		    // class='highlight'>foo</span> bar" becomes "foo bar".
                		    int startpos=itemstr.indexOf("target=\"_blank\">", offsetpos);
                		    if(startpos!=-1) 
                		    {
                		    	int endpos=itemstr.indexOf("</a>",startpos);
                		    	if(endpos!=-1)
                		    	{
                		    		item.name=itemstr.substring(startpos+"target=\"_blank\">".length(), endpos);
                		    		item.name=item.name.replace("<span class='highlight'>","");
                		    		item.name=item.name.replace("</span>","");
                		    		
                                }
                			}
                		    startpos=itemstr.indexOf("大小: </span><span class=\"list-value\">", offsetpos);
                		    if(startpos!=-1) 
                		    {
                		    	// The +20 skips the "</span>" inside the label itself, which sits
                		    	// 4 characters after startpos. The search therefore finds the tag
                		    	// that closes the value.
                		    	int endpos=itemstr.indexOf("</span>",startpos+20);
                		    	if(endpos!=-1)
                		    	{
                		    		item.size=itemstr.substring(startpos+"大小: </span><span class=\"list-value\">".length(), endpos);
                		    		
                                }
                			}
                		    
                		    startpos=itemstr.indexOf("文件数: </span><span class=\"list-value\">", offsetpos);
                		    if(startpos!=-1) 
                		    {
                		    	// Here the label's own "</span>" sits 5 characters after startpos,
                		    	// so +20 likewise passes it.
                		    	int endpos=itemstr.indexOf("</span>",startpos+20);
                		    	if(endpos!=-1)
                		    	{
                		    		item.count=itemstr.substring(startpos+"文件数: </span><span class=\"list-value\">".length(), endpos);
                		    		
                                }
                			}
                		    
                		    // The link search starts from the file-count label's position, so the
                		    // first href after that label is taken.
                		    startpos=itemstr.indexOf("<a href=\"", startpos);
                		    if(startpos!=-1) 
                		    {
                		    	// The link runs from after the opening quote to the first quote
                		    	// followed by ">".
                		    	int endpos=itemstr.indexOf("\">",startpos);
                		    	if(endpos!=-1)
                		    	{
                		    		item.link=itemstr.substring(startpos+"<a href=\"".length(), endpos);
                		    		
                                }
                			}
                		    
                		    // An item is added even when some fields were not found; those fields
                		    // keep their FindItem defaults.
                		    found.add(item);
                		   
                		 }
                             
                         
                	}
			        
			        
				}
			
				
					// Appending and notifyDataSetChanged run together on the UI thread, which is
					// the thread the adapter reads the list from.
					runOnUiThread(new Runnable() {  
				            public void run() {  
				            	getFindList().addAll(found);
				            	AddFindItem();
				            }  
				        });  
					
			} catch (Exception e) {
				// On any exception the page adds nothing, and the finally block still dismisses the
				// progress. The user is told, and unless a later page was asked for since, the next
				// pull asks for this page again.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						// Example: a pull for page 2 leaves CurPage at 3. If page 2 then fails, 3
						// equals 2+1, so CurPage goes back to 2. If a pull for page 3 came first,
						// CurPage is 4 and stays there.
						if(CurPage==page+1) CurPage=page;
						showToast("加载失败，请重试.");
					}
				});
			}finally{  
			    // This runs on the worker thread after both the success and the failure path.
			    dismissProgress();  
			}  
		
		}
		
	}
    
    
    /**
     * Draws FindItems from the list passed to it. In this screen that list is the shared
     * SearchList, so getCount follows its size.
     */
    public class FindAdapter extends BaseAdapter {


    	private Context context;
        private ArrayList<FindItem> list=new ArrayList<FindItem>();

       
        class ViewHolder {
            TextView name;  //资源的名称
            TextView size;  //资源的大小
            TextView count;  //资源的文件数
        }  

        
        


        /**
         * 构造函数
         * @param context
         */
        public FindAdapter(Context context,  ArrayList<FindItem> list1) {

            this.context = context;
            // The constructor replaces the field's initial empty list with the caller's list
            // object.
            this.list=list1;
           
        }


        /**
         * Returns the number of items owned by the Adapter.
         * @see android.widget.Adapter#getCount()
         */
        public int getCount() {
            return list.size();
        }


        /**
         * Get the data item associated with the specified position in the data set
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position) {
        
            return list.get(position);
        }


        /**
         * Get the row id associated with the specified position in the list.
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position) {
            
            // The row id is just the position.
            return position;
        }


        /**
         *
         * Get a View that displays the data at the specified position in the data set
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            //将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
        	FindItem item=list.get(position);
            ViewHolder holder;
            // A new row is inflated only when there is no view to reuse; otherwise the holder
            // stored in the tag saves the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.finditem, parent, false);

                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.size = (TextView)convertView.findViewById(R.id.size);
                holder.count = (TextView)convertView.findViewById(R.id.count);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Type 0 fills all three fields, and type 1 hides them.
            if(item.type==0){
                holder.name.setText(item.name);
                holder.size.setText(item.size);
                // The file count gets the suffix "个文件" ("files").
                holder.count.setText(item.count+"个文件");
            }else if(item.type==1){
            	
                holder.name.setVisibility(View.GONE);
                holder.size.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
            	
            }
           

            return convertView;
        }
    }
}
