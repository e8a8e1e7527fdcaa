/*
 * Runs the app's main screen, a three-page ViewPager: a search page with history and six random
 * hot-keyword buttons, a list of downloadable apps, and a help WebView. A search from a hot
 * button, the text box or a history row goes through DoSearch. DoSearch records the term in
 * history and starts FindMoreThread on a background thread behind a progress dialog. That thread
 * scrapes result items from an HTML page into the application-wide SearchList. If it finds none or
 * throws, it falls back to SearchMethodBackup, which parses an item feed. Both paths open
 * FindResult from the UI thread, and a RESULT_OK reply switches the pager to the second page.
 */
package org.valrono.dribsearch.sample;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.btsearch.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.valrono.dribsearch.DribSearchView;

/**
 * The order of the pages in lists (0 search, 1 software, 2 help) matters: adapter.getItem(n)
 * lookups, the page-indicator buttons, onBackPressed and onActivityResult all depend on these
 * indexes.
 */
public class MainActivity extends BaseActivity {
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private ShareActionProvider mShareActionProvider;
	private List<View> lists = new ArrayList<View>();	
	
	/**
	 * These three values are used as item ids when MyActionbarProvider builds its submenu, and
	 * onOptionsItemSelected matches on them, so both places must use the same constants.
	 */
	public final static int action_pcversion = 2146762757;
	public final static int action_homepage = 2146762758;
	public final static int action_update = 2146762759;
	    
	/**
	 * Holds the time of the last back press that showed the quit toast. It starts at 0, so the
	 * first press always shows the toast.
	 */
	protected long exitTime = 0;
	
	DribSearchView dribSearchView;
	
    /**
     * RefreshHotKeyWord draws six distinct entries from this pool. The pool must hold at least six
     * entries, or its rejection loop never finishes.
     */
    String[] hotString = new String[]{ "SOE","SOD","VDD","ONSD","番号","合集","监禁","性感","黑丝","高贵","漂亮","sex",
    		"日本","韩国","欧美","羞耻","美女","STAR","AV","EBOD","ABP","高级",
    		"星球大战","异次元骇客","超人","终结者","12猴子","黑客帝国系列","移魂都市","超时空接触","千钧一发",
    		"2001漫游太空","肖申克的救赎","教父","美国往事","天堂电影院","无主之城","活着","阿甘正传","勇敢的心",
    		"楚门的世界","音乐之声","辛德勒的名单","拯救大兵瑞恩","猎杀红色十月","兵临城下","大逃杀",
    		"巴顿将军","u-571","全金属外壳","星际舰队","复仇","三步杀人曲","第一滴血","夺命狂呼系列",
    		"杀出个黎明","活死人的黎明","驱魔人","见鬼","解剖","坏品味","异形系列","咒怨","活跳尸","两杆大烟枪",
    		"我为玛丽狂","反斗神鹰系列","大话西游","花田喜事","惊声尖笑系列","虎口脱险","金鸡","面具","喜剧之王",
    		"卧虎藏龙","新龙门客栈","黄飞鸿","醉拳","少林寺三十六房","少林寺","佐罗","笑傲江湖","座头市",
    		"杀死比尔","怪物公司","冰冻星球","辛巴达航海记","怪物史莱克","海底总动员","千与千寻","最终幻想",
    		"吸血鬼猎人","盖娜","恐龙","YANWU女郎","卡里古拉","罗曼史","亲密","巴黎野玫瑰","深喉","悲情城市",
    		"感官世界","最后的探戈","丑闻","死神来临","黑暗降临","沉默的羔羊","七宗罪","闪灵","第六感","断头谷",
    		"心慌方","本能","医院风云","泰坦尼克","漂亮女人","罗马假日","金玉盟","卡萨布兰卡","保镖","克莱默夫妇",
    		"狼族盟约","夺宝奇兵","倩女幽魂","魔戒三部曲","哈利波特系列","魔幻屠龙","木乃伊","小飞侠","大鱼" 
	};

	/**
	 * Fetches one results page for searchstr and appends the parsed items to the shared
	 * SearchList. It runs off the UI thread, so every view change goes through runOnUiThread.
	 */
	public class FindMoreThread implements Runnable {
		int page;
		String searchstr;
		public FindMoreThread(int page,String searchstr) {
			this.page = page;
			this.searchstr = searchstr;
		}	

		@Override
		public void run() {
			try {				
				// The term is URL-encoded before the request. DoSearch never passes an empty term,
				// so the encoded string is non-empty.
				String ResultData = HttpRequest.SearchMoreResult(page,toURLEncoded(searchstr));
				if (ResultData.length() != 0) {
					int startpos, endpos;
					int offsetpos = 0;
					
					// This offset is the scan position within the page.
					int offset = 0;
					if (ResultData.length()!=0) {
						for (int i=0;i<20;i++) {
							// Each item runs from one "search-item" marker to the next one; the
							// last item on the page runs to the end of the page.
							// At most 20 items are taken from a page.
							int start = ResultData.indexOf("<div class=\"search-item\">", offset);
							if (start == -1) {
								break;
							}
							// Searching from start+1 skips the marker just found, so end lands on
							// the next item's marker. For example, markers at 100 and 900 give an
							// item covering 100 to 899.
							int end = ResultData.indexOf("<div class=\"search-item\">", start+1);
							if (end == -1) {
								end = ResultData.length();
							}
							String itemstr = ResultData.substring(start, end); 
							offsetpos = 0;
							FindItem item = new FindItem();
							// The title is the link text after the blank-target anchor. The
							// highlight spans around matched words are then stripped, leaving
							// plain text in name.
							startpos = itemstr.indexOf("target=\"_blank\">", offsetpos);
							
							if (startpos != -1) {
								endpos = itemstr.indexOf("</a>", startpos);
								if (endpos != -1) {
									item.name = itemstr.substring(startpos + "target=\"_blank\">".length(), endpos);
									item.name = item.name.replace("<span class=\'highlight\'>", "");
									item.name = item.name.replace("</span>", "");
								}
							}
							
							startpos = itemstr.indexOf("大小: </span><span class=\"list-value\">", offsetpos);
							if (startpos != -1) {
								// The label's own closing </span> ends within the first 11
								// characters after startpos. Starting the search 20 characters in
								// skips it and finds the </span> that closes the value.
								endpos = itemstr.indexOf("</span>", startpos+20);
								if (endpos != -1) {
									item.size = itemstr.substring(startpos + "大小: </span><span class=\"list-value\">".length(), endpos);
								}
							}
							
							startpos = itemstr.indexOf("文件数: </span><span class=\"list-value\">", offsetpos);
							if (startpos != -1) {
								// The same offset of 20 works here: the file-count label plus its
								// </span> is 12 characters, so that tag is skipped too.
								endpos = itemstr.indexOf("</span>", startpos+20);
								if (endpos != -1) {
									item.count = itemstr.substring(startpos + "文件数: </span><span class=\"list-value\">".length(), endpos);
								}
							} 
							
							// This search starts from startpos as the file-count step left it, so
							// the href taken is the first anchor after that label. If the label
							// was missing, startpos is -1, which indexOf treats as 0, so the whole
							// item is searched.
							startpos = itemstr.indexOf("<a href=\"", startpos);
							if (startpos != -1) {
								// The link ends at the first quote-and-bracket after the href,
								// which closes the attribute.
								endpos = itemstr.indexOf("\">", startpos);
								if (endpos != -1) {
									item.link = itemstr.substring(startpos + "<a href=\"".length(), endpos);
								}
							} 
							((GlobalValue) getApplication()).SearchList.add(item);
							// The next scan resumes at this item's end, which is the following
							// item's marker.
							offset = end;
						}
					}
				}
				
				// SearchList was cleared before this thread started, so an empty list here means this
				// page gave nothing and the second source is tried, on this thread as in the catch
				// below, because it makes a request of its own.
				if (((GlobalValue) getApplication()).SearchList.size() == 0) {
					SearchMethodBackup(searchstr);
				} else {
					// Only this branch dismisses the progress dialog itself; on the backup path
					// SearchMethodBackup dismisses it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							Intent intent = new Intent(MainActivity.this, FindResult.class);
							intent.putExtra("search", searchstr);													
							startActivityForResult(intent, 1);														
						}
					});
				}
				
			} catch (Exception e) {
				// Any exception from the request or the parsing, including a null page reaching
				// length(), also sends the search to the second source.
				e.printStackTrace();
				SearchMethodBackup(searchstr);
			}
		}
	}
	
	/**
	 * Hides the soft keyboard for the deviceid box and drops its focus. Does nothing when that
	 * view cannot be found from the activity.
	 */
	private void CloseSoftKey() {
		ClearEditText view = ((ClearEditText)findViewById(R.id.deviceid));
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			view.clearFocus();
		}
	}

	private FindItem[] eventdata = new FindItem[1000];
	/**
	 * Search history, newest first. HistoryAdapter is built on this same list object, so code here
	 * mutates it in place and then calls SetHistoryList to refresh the view.
	 */
	ArrayList<String> historylist = new ArrayList<String>();
	ArrayList<String> hhList = new ArrayList<String>();
	private ListView listview;
	
	private HistoryAdapter historyAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setLogo(R.drawable.logo);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);									
		
		// Each page is inflated once and kept for the activity's life. ViewPagerAdapter adds and
		// removes these same View objects, so findViewById on adapter.getItem(n) reaches their
		// children even when the page is off screen.
		lists.add(getLayoutInflater().inflate(R.layout.btfragment, null));
		lists.add(getLayoutInflater().inflate(R.layout.softwarefragment, null));
		lists.add(getLayoutInflater().inflate(R.layout.webfragment, null));
		adapter = new ViewPagerAdapter(lists);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageSelected(int position) {
				 // Swaps the three bottom buttons' images so that only the selected page's button
				 // shows its active drawable.
				 switch(position){
			        case 0:
			        	((ImageButton)findViewById(R.id.btbutton)).setImageResource(R.drawable.btn_style_favorite);
			        	((ImageButton)findViewById(R.id.softwarebutton)).setImageResource(R.drawable.btn_style_devicelist_disabled);
			        	((ImageButton)findViewById(R.id.helpbutton)).setImageResource(R.drawable.btn_style_help_disabled);
			        	break;
			         case 1:
			        	((ImageButton)findViewById(R.id.btbutton)).setImageResource(R.drawable.btn_style_favorite_disabled);
			        	((ImageButton)findViewById(R.id.softwarebutton)).setImageResource(R.drawable.btn_style_devicelist);
			        	((ImageButton)findViewById(R.id.helpbutton)).setImageResource(R.drawable.btn_style_help_disabled);
			        	break;
			         case 2:
			        	((ImageButton)findViewById(R.id.btbutton)).setImageResource(R.drawable.btn_style_favorite_disabled);
			        	((ImageButton)findViewById(R.id.softwarebutton)).setImageResource(R.drawable.btn_style_devicelist_disabled);
			        	((ImageButton)findViewById(R.id.helpbutton)).setImageResource(R.drawable.btn_style_help);
			        	break;
			         }
			}			
		});
		
		// The help page's WebView. JavaScript and built-in zoom are switched on before the help
		// page is requested.
		webview = (ProgressWebView) adapter.getItem(2).findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptEnabled(true);
    	webview.getSettings().setBuiltInZoomControls(true);    	
    			
		webview.loadUrl(GlobalConstValue.website+"/btsearchhelp/help.html");
		
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each clicked link in this same WebView keeps navigation on the help
				// page, and onBackPressed later walks back through that history.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});
        
		webview.setDownloadListener(new DownloadListener(){
			@Override
			public void onDownloadStart(String url,
			    String userAgent,String contentDisposition,String mimetype,
			    long contentLength){
			    			    
			    if (url!=null&&url.startsWith("http://")) {
			    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			    	startActivity(intent); 
			    }
    		}
		});
		
		// 搜索热词
		RefreshHotKeyWord();
		
		// 搜索历史
		historylist = ProcessData.LoadHistoryConfig(this);
								
		// Pages 0 and 1 both use the listView1 id, so each lookup is scoped to its own page's root
		// view.
		listview = (ListView) adapter.getItem(0).findViewById(R.id.listView1);
		historyAdapter = new HistoryAdapter(MainActivity.this, historylist);
		listview.setAdapter(historyAdapter);
    	// A transparent cache color hint stops the list from painting a solid background while it
    	// scrolls.
    	listview.setCacheColorHint(0);
    	
    	// This must run after setAdapter, because SetHistoryList measures rows through
    	// historyAdapter.
    	SetHistoryList();
    	    	
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The position indexes historylist directly, because the adapter shows that list
				// in order.
				String searchstr = historylist.get(position);
				DoSearch(searchstr);
			}
		});
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> listview, View view, final int position, long id) {										
				// The row is removed only after the dialog returns yes. The list is then re-laid
				// out and saved, using the position captured at the long press.
				showAlert2("是否删除这条记录 ？", "是", "否", new ResultCallBack(){
					@Override
					public void callback(boolean flag) {
						if (flag) {
							historylist.remove(position);
							SetHistoryList();
							ProcessData.SaveHistoryConfig(MainActivity.this, historylist);
						}
					}					
				});
				// Returning true consumes the long press, so the click listener does not also
				// start a search.
				return true;
			}
		});
				
		listview1 = (ListView) adapter.getItem(1).findViewById(R.id.listView1);
		softwareadapter = new SoftwareAdapter(MainActivity.this, getSoftwareList());
		listview1.setAdapter(softwareadapter);
		listview1.setCacheColorHint(0);
		
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Opens the app's link with ACTION_VIEW, leaving it to whatever app handles that
				// URI.
				FindItem item = (FindItem) softwareadapter.getItem(position);											
								
				Uri uri = Uri.parse(item.link);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
			}
		});
				
		// mUpdateManager is null on a new instance, so each onCreate runs an update check. The
		// menu's update item creates its own manager.
		if (mUpdateManager == null) {
			mUpdateManager = new UpdateManager(this);
			mUpdateManager.checkUpdateInfo(true);
		}
		
	}
	
	public ListView listview1;
	public SoftwareAdapter softwareadapter;
    /**
     * Rows for the app list. A recycled row reuses the ViewHolder stored in its tag, so
     * findViewById runs only when a row is first inflated.
     */
    public class SoftwareAdapter extends BaseAdapter {
        private Context context;
        
        private ArrayList<FindItem> list = new ArrayList<FindItem>();
        
        public SoftwareAdapter(Context context, ArrayList<FindItem> list) {
            this.context = context;
            this.list = list;
        }
   
        @Override
        public int getCount() {
            return list.size();
        }
       
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
      
        @Override
        public long getItemId(int position) {
            return position;
        }
       
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            FindItem item = list.get(position);
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.software, parent, false);
                holder.title = (TextView)view.findViewById(R.id.title);
                holder.statuspic = (ImageView)view.findViewById(R.id.statuspic);
                holder.content = (TextView)view.findViewById(R.id.content);
                holder.size = (TextView)view.findViewById(R.id.size);
       
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.title.setText(item.name);
            holder.size.setText(item.size);
            // item.icon is a drawable resource id set in getSoftwareList.
            holder.statuspic.setImageResource(item.icon);
            holder.content.setText(item.descript);
       
            return view;
        }
       
        class ViewHolder {     	
        	TextView title;
        	TextView size;
        	ImageView statuspic;
        	TextView content;
        }
    }
	
	/**
	 * Serves fixed, pre-inflated pages. The page object is the View itself, which is why
	 * isViewFromObject is an identity check.
	 */
	public class ViewPagerAdapter extends PagerAdapter{
		List<View> viewLists;
		
		public ViewPagerAdapter(List<View> lists){
			viewLists = lists;
		}
		
		@Override
		public int getCount() {
			return viewLists.size();
		}
		
		public View getItem(int index){
			return viewLists.get(index);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		/**
		 * Removes the view from the pager but keeps it in viewLists, so the same instance, with
		 * its state and listeners, is re-added later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewLists.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewLists.get(position), 0);
			// The returned view is the key that isViewFromObject later compares against.
			return viewLists.get(position);
		}
		
	}
		
	private MaterialMenuDrawable materialMenu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Uri uri;
        Intent intent;
        // The home button acts like back. The three custom ids come from MyActionbarProvider's
        // submenu, and any other id goes to the superclass.
        switch (item.getItemId()) {                         
            case android.R.id.home:
                onBackPressed();
                break;		
            case action_pcversion:
            	uri = Uri.parse(GlobalConstValue.website);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case action_homepage:
            	uri = Uri.parse(GlobalConstValue.website);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break; 
            case action_update:
            	// Creates a fresh UpdateManager each time, replacing the one from onCreate, and
            	// runs the check again.
            	mUpdateManager = new UpdateManager(this);
    			mUpdateManager.checkUpdateInfo(true);
                break;        		
            default:
          	   return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    private void setShareIntent(Intent shareIntent) { 
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }    
	/**
	 * An action provider that shows no view of its own and fills a submenu each time it opens. The
	 * item ids are the constants MainActivity's onOptionsItemSelected switches on.
	 */
	public static class MyActionbarProvider extends ActionProvider {
        static Context mContext;
        public MyActionbarProvider(Context context) {
            super(context);
            mContext = context;
        }
        @Override
        public boolean hasSubMenu() {
            return true;
        }
        @Override
        public View onCreateActionView() {
            // Returning null keeps the menu item's default look; hasSubMenu returning true makes a
            // tap open the submenu instead.
            return null;
        }
        @Override
        public void onPrepareSubMenu(SubMenu subMenu) {
            // onPrepareSubMenu runs each time the submenu opens, so clearing first stops the three
            // entries from piling up. The order values 0, 1, 2 fix their display order.
            subMenu.clear();            
            subMenu
            .add(0, MainActivity.action_pcversion, 0, "PC版BTSearch(云播)")
            .setIcon(R.drawable.log_out);
            subMenu
            .add(0, MainActivity.action_homepage, 1, "软件主页")
            .setIcon(R.drawable.about);
            subMenu
            .add(0, MainActivity.action_update, 2, "更新软件")
            .setIcon(R.drawable.actionbar_search_icon);
        }
    }
	
	/**
	 * On the help page, back first steps through the WebView's history. Elsewhere, one press shows
	 * a toast and a second press within 2000 ms kills the process. For example, presses at 0 ms
	 * and 1500 ms quit, while presses at 0 ms and 2500 ms only show the toast again.
	 */
	@Override
	public void onBackPressed() {
		if (viewPager.getCurrentItem()==2 && webview.canGoBack()) {
			webview.goBack();
		} else if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "Press back key again to quit.", Toast.LENGTH_LONG)
					.show();
			exitTime = System.currentTimeMillis();
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
	
	/**
	 * Shows the player popup menu anchored to the tapped view. Item clicks are consumed and do
	 * nothing.
	 */
	public void onPopMenuClicked(View v) {
	    //创建弹出式菜单对象
	    PopupMenu popup = new PopupMenu(this, v);//第二个参数是绑定的那个view
	    //获取菜单填充器
	    MenuInflater inflater = popup.getMenuInflater();
	    //填充菜单
	    inflater.inflate(R.menu.playermenu, popup.getMenu());
	    //绑定菜单项的点击事件
	    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return true;
			}
		});
	    
	    //通过反射强制显示菜单图标
	    try {  
            // Looks up PopupMenu's private mPopup field by name and calls setForceShowIcon(true)
            // on it. If the field or the method is missing, the exception is printed and the menu
            // still shows, just without icons.
            Field[] fields = popup.getClass().getDeclaredFields();  
            for (Field field : fields) {  
                if ("mPopup".equals(field.getName())) {  
                    field.setAccessible(true);  
                    Object menuPopupHelper = field.get(popup);  
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper  
                            .getClass().getName());  
                    Method setForceIcons = classPopupHelper.getMethod(  
                            "setForceShowIcon", boolean.class);  
                    setForceIcons.invoke(menuPopupHelper, true);  
                    break;  
                }  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
	    
	    popup.show();
	}
	
	/**
	 * Rows for the search history. It shares the activity's historylist, so getCount and getView
	 * always reflect that list's current contents.
	 */
	public class HistoryAdapter extends BaseAdapter {
        private Context context;
        
        private ArrayList<String> list = new ArrayList<String>();
        
        public HistoryAdapter(Context context, ArrayList<String> list) {
            this.context = context;
            this.list = list;
        }        
        @Override
        public int getCount() {
            return list.size();
        }
        
        /**
         * Removes the entry from the shared history list itself. The caller still has to refresh
         * the view and save the list.
         */
        public void removeItem (int index){
        	list.remove(index);
        }        
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }       
        @Override
        public long getItemId(int position) {
            return position;
        }        
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            String keyword = list.get(position);
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.history, parent, false);
                holder.title = (TextView)view.findViewById(R.id.title);
       
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.title.setText(keyword);
       
            return view;
        }
       
        class ViewHolder {     	
        	TextView title; 	
        }
    }
		
	/**
	 * Queues a download through the system DownloadManager into a package-named folder under the
	 * public Downloads directory. Because the request allows only Wi-Fi, the download waits while
	 * the device is on mobile data.
	 */
	public void downLoadApk(Context context,String downLoadUrl,String title,String content){  				  
		  Uri uri = Uri.parse(downLoadUrl);  
		  DownloadManager downManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		  DownloadManager.Request requestApk = new DownloadManager.Request(uri); 
		  //仅在WIFI网络下下载
		  requestApk.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		  //下载APK路径和名字
		  requestApk.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, context.getPackageName() + "/xiaoyuantong.apk");
		  //在下载管理界面中可见
		  requestApk.setVisibleInDownloadsUi(true);
		  // Lets the media scanner index the file once the download finishes.
		  requestApk.allowScanningByMediaScanner();
		  //设置通知栏标题
		  requestApk.setTitle(title);
		  // The description appears with the title in the download notification.
		  requestApk.setDescription(content);
		  downManager.enqueue(requestApk);
	}
	
	public void OnRefreshClicked(View v){
		RefreshHotKeyWord();		
	}
	
	/**
	 * Ignores null or empty input. A new term goes to the front of history and is saved and laid
	 * out before the search starts; a repeated term keeps its old position.
	 */
	public void DoSearch(String searchstr) {			
		if (searchstr == null || searchstr.length() == 0) {
			return;
		}
		// contains uses exact string equality, so "abc" and "abc " are stored as separate entries.
		if (!historylist.contains(searchstr)) {
			historylist.add(0, searchstr);
			ProcessData.SaveHistoryConfig(this, historylist);
			SetHistoryList();
		}
		SearchMoreStr(searchstr);
	}
	
    /**
     * Sets the list's height to fit every row. It sums each row's measured height and adds one
     * divider between each pair of rows; for example, 3 rows of 60 px with 2 px dividers give 180
     * + 2*2 = 184.
     */
    public void SetHistoryList() {
    	historyAdapter.notifyDataSetChanged();
    	
    	int totalHeight = 0;
    	for (int i = 0; i < historyAdapter.getCount(); i++) {
	        View listItem = historyAdapter.getView(i, null, listview);
	        // A value of 0 is MeasureSpec.UNSPECIFIED on both axes, so each row reports its
	        // natural height.
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }
    	ViewGroup.LayoutParams params = listview.getLayoutParams();
    	
    	// Math.max keeps an empty list at 0 instead of a negative divider count.
    	params.height = totalHeight + (listview.getDividerHeight() * Math.max(historyAdapter.getCount() - 1, 0));

    	listview.setLayoutParams(params);
    }
	
	public void OnClearHistoryClicked(View v) {
		showAlert2("您确定要清除搜索历史纪录?", "是", "否", new ResultCallBack(){
			@Override
			public void callback(boolean flag) {
				if (flag) {
					ClearHistory();
				}
			}			
		});		
	}
	
	/**
	 * Clearing in place keeps the adapter's list reference valid; the cleared list is then saved
	 * and the view re-laid out.
	 */
	public void ClearHistory() {
		historylist.clear();
		ProcessData.SaveHistoryConfig(this, historylist);
		SetHistoryList();
	}
	
	/**
	 * Picks six distinct random indexes into hotString by rejection. A draw equal to an earlier
	 * one decrements i, so that slot is drawn again. For example, draws 5, 9, 5: the third matches
	 * slot 0, i drops back to 2, and slot 2 is redrawn.
	 */
	public void RefreshHotKeyWord() {
		int[] randint = new int[6];
		
		Random random = new Random();
		for (int i=0;i<6;i++) {
			randint[i] = random.nextInt(hotString.length);
			// 与已选中的重复则重新选取
			for (int j=0;j<i;j++) {
				if (randint[j]==randint[i]) {
					i--;
					break;
				}
			}
		}
		
		// Buttons hot1 to hot6 take randint[0] to randint[5] in order. Each OnHotNClicked reads
		// its button's label back as the search term.
		Button hot = (Button) adapter.getItem(0).findViewById(R.id.hot1);		
		hot.setText(hotString[randint[0]]);
		hot = (Button) adapter.getItem(0).findViewById(R.id.hot2);		
		hot.setText(hotString[randint[1]]);
		hot = (Button) adapter.getItem(0).findViewById(R.id.hot3);		
		hot.setText(hotString[randint[2]]);
		hot = (Button) adapter.getItem(0).findViewById(R.id.hot4);		
		hot.setText(hotString[randint[3]]);
		hot = (Button) adapter.getItem(0).findViewById(R.id.hot5);		
		hot.setText(hotString[randint[4]]);
		hot = (Button) adapter.getItem(0).findViewById(R.id.hot6);		
		hot.setText(hotString[randint[5]]);
	}
	
	/**
	 * Searches for whatever label RefreshHotKeyWord last put on this button; the other five
	 * handlers do the same for their own buttons.
	 */
	public void OnHot1Clicked(View v){
		String keyword = ((Button) adapter.getItem(0).findViewById(R.id.hot1)).getText().toString();	
		DoSearch(keyword);
	}
	
	public void OnHot2Clicked(View v){
		String keyword = ((Button) adapter.getItem(0).findViewById(R.id.hot2)).getText().toString();	
		DoSearch(keyword);
	}
	
	public void OnHot3Clicked(View v){
		String keyword = ((Button) adapter.getItem(0).findViewById(R.id.hot3)).getText().toString();	
		DoSearch(keyword);
	}
	
	public void OnHot4Clicked(View v){
		String keyword = ((Button) adapter.getItem(0).findViewById(R.id.hot4)).getText().toString();	
		DoSearch(keyword);
	}
	
	public void OnHot5Clicked(View v){
		String keyword = ((Button) adapter.getItem(0).findViewById(R.id.hot5)).getText().toString();	
		DoSearch(keyword);
	}
	
	public void OnHot6Clicked(View v){
		String keyword = ((Button) adapter.getItem(0).findViewById(R.id.hot6)).getText().toString();		
		DoSearch(keyword);
	}
	
	/**
	 * Hides the keyboard first, then searches the text box's content. DoSearch drops an empty
	 * entry.
	 */
	public void OnSearchClicked(View v) {	
		CloseSoftKey();
		String keyword = ((ClearEditText) adapter.getItem(0).findViewById(R.id.deviceid)).getText().toString();		
		DoSearch(keyword);
	}
	
	public ArrayList<FindItem> softwareList;
	
	/**
	 * Builds the fixed list of apps shown on page 1, each with a name, size text, description,
	 * link and icon resource. The list is also kept in softwareList.
	 */
	private ArrayList<FindItem> getSoftwareList() {
		softwareList = new ArrayList<FindItem>();
		
		FindItem item = new FindItem(); 
		item.name = "腾讯视频";
		item.size = "9.27M";
		item.descript = "腾讯视频，腾讯公司出品的视频软件，涵盖最新最热分类和内容，拥有众多高清画质影片和流畅的播放体验！";
		item.link = GlobalConstValue.website+"/apk/qqlive.php";
		item.icon = R.drawable.qqlive;
		softwareList.add(item);
		
		FindItem item1 = new FindItem(); 
		item1.name = "暴风影音";
		item1.size = "14.33M";
		item1.descript = "暴风影音支持格式多，播放流畅度高，画面清晰有质感，在线视频资源丰富！";
		item1.link = GlobalConstValue.website+"/apk/baofeng.php";
		item1.icon = R.drawable.baofeng;
		softwareList.add(item1);
		
		FindItem item2 = new FindItem(); 
		item2.name = "搜狐视频";
		item2.size = "19.48M";
		item2.descript = "搜狐视频提供正版高清电影、电视剧、综艺节目、纪录片在线观看！";
		item2.link = GlobalConstValue.website+"/apk/sohuva.php";
		item2.icon = R.drawable.sohuva;
		softwareList.add(item2);
		
		FindItem item3 = new FindItem(); 
		item3.name = "115";
		item3.size = "17.8M";
		item3.descript = "你要是有钱你就买这个，500每年，可以直接1秒进行离线下载和在线观看，绝对是最牛的...";
		item3.link = "http://down.115.com/client/android/115_android_v6.0.0.apk";
		item3.icon = R.drawable.a115;
		softwareList.add(item3);
		
		FindItem item4 = new FindItem(); 
		item4.name = "迅雷";
		item4.size = "17.8M";
		item4.descript = "如果是单纯的下载的话，推荐用这个程序进行影片的下载，速度一般...";
		item4.link = "http://m.down.sandai.net/MobileThunder/Android_5.16.2.3920/XLWXguanwang.apk";
		item4.icon = R.drawable.xunlei;
		softwareList.add(item4);
		
		FindItem item5 = new FindItem(); 
		item5.name = "应用中心";
		item5.size = "7.35M";
		item5.descript = "应用中心为用户提供了海量游戏、软件、壁纸、音乐，用户可以通过应用中心对所有资源进行下载！";
		item5.link = GlobalConstValue.website+"/apk/baoku.php";
		item5.icon = R.drawable.baoku;
		softwareList.add(item5);
		
		FindItem item6 = new FindItem(); 
		item6.name = "腾讯新闻";
		item6.size = "19.74MB";
		item6.descript = "你能看到每天最新的新鲜事，国内的、国外的全都有！而且每天都是最新的，每天都是不一样的！";
		item6.link = GlobalConstValue.website+"/apk/tencentnews.php";
		item6.icon = R.drawable.tencentnews;
		softwareList.add(item6);
		
		FindItem item7 = new FindItem(); 
		item7.name = "开心消消乐";
		item7.size = "40.52MB";
		item7.descript = "这个游戏画面很漂亮，又Q又萌，而且关卡设计很有意思，又非常简单，老少皆宜！";
		item7.link = GlobalConstValue.website+"/apk/xxl.php";
		item7.icon = R.drawable.xxl;
		softwareList.add(item7);
		
		FindItem item8 = new FindItem(); 
		item8.name = "消灭星星官方版";
		item8.size = "8.47M";
		item8.descript = "这个游戏没事的时候玩一玩，很打发时间的。玩起来很简单，很快就能上手！全球3亿人都在玩呢！";
		item8.link = GlobalConstValue.website+"/apk/gfpopstar.php";
		item8.icon = R.drawable.gfpopstar;
		softwareList.add(item8);
		
		return softwareList;
	}
	
	/**
	 * Returns an empty string for null or empty input, and when encoding throws. Spaces become
	 * plus signs, so "a b" becomes "a+b".
	 */
	public static String toURLEncoded(String paramString){   
		String str = ""; 
		
		if(paramString==null || paramString.equals("")){   
			return str;   
		}       
        
		try {  
			// getBytes uses the platform default charset and the bytes are read back as UTF-8, so
			// the text is unchanged when the default charset is UTF-8.
			str = URLEncoder.encode(new String(paramString.getBytes(), "UTF-8"), "UTF-8");     
        } catch (Exception localException) {   
        	
        }   
		
        return str;   
	}

	ProgressWebView webview;
		
	/**
	 * SearchList must be cleared before start(), so the worker never sees results from an earlier
	 * search.
	 */
	private void SearchMoreStr(String SearchStr) {
		((GlobalValue) getApplication()).SearchList.clear();		
		// The 1 is the page number handed to SearchMoreResult for the first request.
		Runnable r = new FindMoreThread(1,SearchStr);
		Thread mThread = new Thread(r);
		// The progress dialog is shown before the thread starts, and the worker's success or
		// fallback path dismisses it.
		showProgress("搜索中...",mThread);
		mThread.start();
	}
	
	/**
	 * The second source fetches a feed of <item> blocks, takes up to 100, and reads size, title
	 * and url from each. It runs on the worker thread and posts its result or error to the UI
	 * thread. An empty response posts nothing, and the finally block still dismisses the dialog.
	 */
	public void SearchMethodBackup(String searchstr) {		
		try {
			String ResultData = HttpRequest.SearchStringResult(searchstr);
			if (ResultData.length() != 0) {
				int startpos, endpos;
				int offsetpos = 0;
				
				int offset = 0;
				if (ResultData.length()!=0) {
					for (int i=0;i<100;i++) {
						int start = ResultData.indexOf("<item>", offset);
						if (start == -1) {
							break;
						}
						// An item with no closing tag ends the loop. The HTML parser above instead
						// runs a last item to the end of the page.
						int end = ResultData.indexOf("</item>", start);
						if (end == -1) {
							break;
						}
						String itemstr = ResultData.substring(start, end); 
						offsetpos = 0;
						FindItem item = new FindItem();
						startpos = itemstr.indexOf("<size>", offsetpos);
						if (startpos != -1) {
							endpos = itemstr.indexOf("</size>", startpos);
							if (endpos != -1) {
								item.size = itemstr.substring(startpos + "<size>".length(), endpos);
							}
						}
						
						startpos = itemstr.indexOf("<title>", offsetpos);
						if (startpos != -1) {
							endpos = itemstr.indexOf("</title>", startpos);
							if (endpos != -1) {
								item.name = itemstr.substring(startpos + "<title>".length(), endpos);
							}
						}
						
						startpos = itemstr.indexOf("<url>", offsetpos);
						if (startpos != -1) {
							endpos = itemstr.indexOf("</url>", startpos);
							if (endpos != -1) {
								item.link = itemstr.substring(startpos + "<url>".length(), endpos);
							}
						} 
						// count is set to "1" for every item from this source.
						item.count= "1";
						((GlobalValue) getApplication()).SearchList.add(item);
						offset = end;
					}
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// This check runs on the UI thread after parsing, so an empty list
							// shows the "nothing found" alert instead of opening FindResult.
							if (((GlobalValue) getApplication()).SearchList.size() == 0) {
								// 没有搜索到相关内容							
								showAlert1("没有搜索到相关内容...", "确定");
							} else {
								Intent intent = new Intent(MainActivity.this, FindResult.class);									
								intent.putExtra("search", searchstr);													
								startActivityForResult(intent, 1);														
							}	
						}
					});
				}
			}
			
		} catch (Exception e) {
			// 没有搜索到相关内容
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showAlert1("没有搜索到相关内容...", "确定");
				}
			});
		} finally {
			// Runs whether parsing succeeded, found nothing or threw.
			dismissProgress();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {		
		// Any RESULT_OK reply moves the pager to page 1; requestCode is not checked.
		if (resultCode==RESULT_OK) {
			viewPager.setCurrentItem(1);
		}
	}
	
	UpdateManager mUpdateManager = null;
									
	/**
	 * The three bottom buttons select pages 0, 1 and 2, and onPageSelected then updates their
	 * images.
	 */
	public void OnFavoriteClicked(View v){
		viewPager.setCurrentItem(0);
	}
	
	public void OnSoftwareClicked(View v){
		viewPager.setCurrentItem(1);
	}
	
	public void OnHelpClicked(View v){
		viewPager.setCurrentItem(2);
	}
}
