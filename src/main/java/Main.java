/*
 * Builds the main cashier window: a menu bar, a left area with a region selector, three filter
 * buttons and a scrollable grid of desk tiles, and a fixed-width MainGridAttr panel on the right.
 * regionUpdate fills the selector from the area table. LoadDesk reads the desk counts for the
 * selected region and creates one MainGrid per desk. updateview positions everything by hand from
 * jfw and jfh, because the frame and both panels use null layouts. The status field, set by the
 * buttons and reset by region changes, decides which tiles LoadDesk puts on the grid.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

public class Main extends JFrame{
    JPanel panelleft; //左边
    public MainGridAttr panelright; //右边
    
    
    /**
     * Fixed width of the right panel; the left panel gets whatever width remains.
     */
    int panelrightwidth = 200; //右边宽度
    /**
     * Start at 800x600 for setSize, then are overwritten with the content pane size after the
     * frame is shown and on every resize.
     */
    int jfw = 800,jfh = 600; //窗口宽高
    
    String areaed = ""; //选中了哪个区域
    int grided = 0; //选中了哪个台
    /**
     * LoadDesk recomputes deskcount as the sum of the selected region's desk counts. deskwidth
     * plus m is the column and row pitch that updateview uses.
     */
    int deskcount = 100,deskwidth = 91; //台总数,台宽度
    
    JPanel panelleftTop;
    JComboBox region;
    JButton deskon,deskoff,refresh;
    
    JPanel panelleftList; //台面板
    JScrollPane panelleftListScroll;
    MainGrid []desks; //台数组
    
    /**
     * Compared with the value from MainGrid.GetStats: status 1 shows desks with stat 1, and status
     * 2 shows desks with stat 0.
     */
    int status = 0; //台状态：0=全部,1=使用中,2=空闲
    
    /**
     * m is the margin and FlowLayout gap; mh is the height of the top bar, and the scroll pane
     * starts below it.
     */
    int m = 5,mh = 40; //空格，选区域高度
    
    
    public Main(){
        
        
        setTitle("汇客收银系统");
        setSize(jfw, jfh);
        setLocationRelativeTo(null);
        setLayout(null);        
        
        
        
        ImageIcon icon = Images.base64(ImageSrc.icon());
        Image image = icon.getImage();
        setIconImage(image);
        
        
        JMenuBar MenuBar = new JMenuBar();
        setJMenuBar(MenuBar);
        
        
        
        Menu MenuFile = new Menu("文件(F)",MenuBar,KeyEvent.VK_F);
        new MenuItem("我的信息",MenuFile,KeyEvent.VK_UNDEFINED,this);
        new MenuItem("退出",MenuFile,KeyEvent.VK_UNDEFINED,this);
        
        
        Menu MenuTool = new Menu("工具(T)",MenuBar,KeyEvent.VK_T);
        new MenuItem("订单管理",MenuTool,KeyEvent.VK_UNDEFINED,this);
        MenuTool.add(new JSeparator());
        new MenuItem("会员管理",MenuTool,KeyEvent.VK_UNDEFINED,this);
        
        
        // The extra tool items are added only when GB.LoginType is 1.
        if(GB.LoginType == 1){
        	new MenuItem("员工管理",MenuTool,KeyEvent.VK_UNDEFINED,this);
        	MenuTool.add(new JSeparator());
            new MenuItem("食谱分类",MenuTool,KeyEvent.VK_UNDEFINED,this);
            new MenuItem("食谱管理",MenuTool,KeyEvent.VK_UNDEFINED,this);
            MenuTool.add(new JSeparator());
            new MenuItem("场地管理",MenuTool,KeyEvent.VK_UNDEFINED,this);
            MenuTool.add(new JSeparator());
            new MenuItem("系统设置",MenuTool,KeyEvent.VK_UNDEFINED,this);
        }
        
        Menu MenuHelp = new Menu("帮助(H)",MenuBar,KeyEvent.VK_H);
        new MenuItem("使用说明",MenuHelp,KeyEvent.VK_UNDEFINED,this);
        new MenuItem("关于软件",MenuHelp,KeyEvent.VK_UNDEFINED,this);
        
        
        
        
        
        
        // The frame is shown before the sizes are read so the content pane has been laid out;
        // before that its width and height are still zero.
        setVisible(true);
        
               
        
        jfw = this.getContentPane().getWidth(); //主窗体的宽
        jfh = this.getContentPane().getHeight(); //主窗体的高
        
        
        
        panelleft = new JPanel(null);
        
            //左边顶部   	
            panelleftTop = new JPanel(null);
            
            JLabel labelArea = new JLabel("选择区域");
            labelArea.setBounds(m,m,55,mh-m*2);
            panelleftTop.add(labelArea);
            
            region = new JComboBox();
            panelleftTop.add(region);
            // The item listener is attached further down, so filling and selecting here does not
            // trigger a reload. Index 1 is the first real region after the placeholder at index 0.
            int count = regionUpdate();
            if(count > 1){
            	region.setSelectedIndex(1);
            }
            
            
            deskon = new JButton("进行中");
            panelleftTop.add(deskon);
            

            deskoff = new JButton("空闲");
            panelleftTop.add(deskoff);           

            
            refresh = new JButton("全部");
            panelleftTop.add(refresh);
            
            
            
            panelleft.add(panelleftTop);
            
        
            //左边的列表
            panelleftList = new JPanel(null);
            panelleftList.setBackground(Color.LIGHT_GRAY);
            
            // Replaces the null layout passed to the constructor. Tiles wrap left to right with m
            // pixels between them, which is the pitch updateview assumes when it counts rows.
            panelleftList.setLayout(new FlowLayout(FlowLayout.LEFT,m,m));
            
            
            // Runs before panelleftListScroll and panelright exist, so if it reaches updateview
            // that call throws and LoadDesk's catch swallows it. The final updateview in the
            // constructor does the first real layout.
            LoadDesk(); //设置可视大小
            
            panelleftListScroll = new JScrollPane(panelleftList); 
            
            panelleft.add(panelleftListScroll);
        
        
        
        
            
               
        //右边
        panelright = new MainGridAttr(panelrightwidth,jfh,this);
        panelright.setBounds(jfw - panelrightwidth, 0, panelrightwidth, jfh);
        
        
        
        
        
        // Closing the window ends the whole process, not just this frame.
        this.addWindowListener(new WindowAdapter() { //关窗事件
            public void windowClosing(WindowEvent e) {
            	System.exit(0);
            }
        });
        
        
        // Every resize re-reads the content pane size and lays both panels out again.
        this.addComponentListener(new ComponentAdapter(){
        	 public void componentResized(ComponentEvent e) {
        		 jfw = getContentPane().getWidth(); //主窗体的宽
        		 jfh = getContentPane().getHeight(); //主窗体的高
        		 
        		 updateview();
        	 }
        });
        
        
        
        region.addItemListener(new ItemListener(){
    		@Override
    		public void itemStateChanged(ItemEvent e){
				
				// A selection change fires a DESELECTED and a SELECTED event, and only SELECTED
				// reloads, so the grid is rebuilt once. The filter goes back to all desks; unlike
				// the buttons, this does not call panelright.LoadData.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					String selectedItem = (String) e.getItem();
					System.out.println(selectedItem);
					status = 0;
					LoadDesk(); //设置可视大小
				}

    		}
    	});
        
        
        
        // The three buttons differ only in the status they set before rebuilding the grid and
        // reloading the right panel.
        deskon.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	status = 1;
            	LoadDesk(); //设置可视大小
            	panelright.LoadData();
            		            	
		    }
		});
        
        deskoff.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	status = 2;
            	LoadDesk(); //设置可视大小
            	panelright.LoadData();
            		            	
		    }
		});
        
        refresh.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	status = 0;
            	LoadDesk(); //设置可视大小
            	panelright.LoadData();
		    }
        });
        
        
        
        
        
        getContentPane().add(panelleft); //左边
        getContentPane().add(panelright); //右边
        
        
        
        
        
        panelleft.revalidate();
        panelleft.repaint();
        
        panelright.revalidate();
        panelright.repaint();
        
        
        
        
        
        
        updateview();
    }



	/**
	 * Sets bounds for both panels and the top-bar controls from jfw and jfh, and gives the desk
	 * grid a preferred size the scroll pane can scroll. Example: a content width of 784 gives a
	 * left panel of 584, w = 579 and 6 columns of 96. Then 100 desks need ceil(100/6) = 17 rows,
	 * so the grid is 17 × 96 = 1632 tall.
	 */
	private void updateview() {
		panelleft.setBounds(0, 0, jfw - panelrightwidth, jfh); //左边
    	panelright.setBounds(jfw - panelrightwidth, 0, panelrightwidth, jfh); //右边
    	
    	// The right-hand table height is the window height minus 310.
    	panelright.scrollTable.setPreferredSize(new Dimension(170,jfh-310));
    	
    	
    	panelleft.setBounds(0,0,jfw - panelrightwidth,jfh);
    	
    		panelleftTop.setBounds(0,0,panelleft.getWidth(),mh);
    		
    			region.setBounds(55+m,m,120,mh-m*2);
    			
    			// The three buttons are right-aligned and each 80 wide: with a left width W they
    			// start at W-255, W-170 and W-80.
    			deskon.setBounds(panelleft.getWidth()-m-m-m-240,m,80,30);
    			deskoff.setBounds(panelleft.getWidth()-m-m-160,m,80,30);
    			refresh.setBounds(panelleft.getWidth()-80,m,80,30);
	
	            
	        int w = panelleft.getWidth() - m;
	        int column = w / (deskwidth+m);                                                 
	        // Rows are rounded up so a partly filled last row still gets space; with 0 desks the
	        // height is 0.
	        double hd = Math.ceil((double)deskcount / column); //求高度可以多少行
	        int row= Math.round((float) hd); 
	        int h = row * (deskwidth + m); //总高度
	        
	        panelleftList.setPreferredSize(new Dimension(w,h));
	        
	        
	        
	        // Fills the left panel below the top bar, with an m margin on the left and top.
	        panelleftListScroll.setSize(w,panelleft.getHeight() - mh - m*2);
	        panelleftListScroll.setLocation(m,mh+m);
        
        
        
        
        
        
        panelleft.revalidate();
        panelleft.repaint();
        
        panelright.revalidate();
        panelright.repaint();
	}
    
    
    
    /**
     * Rebuilds the desk grid for the selected region. When the placeholder item is selected, it
     * empties the grid and leaves deskcount at 0, then returns without a relayout. Otherwise it
     * creates a MainGrid for every desk in every matching area row, numbered from 1 within its
     * row. Only desks whose GetStats value passes the status filter are added to the grid.
     */
    public void LoadDesk(){
    	deskcount = 0;
		String r = (String) region.getSelectedItem();	
		
		
		if(r.equals("选择区域")){
			panelleftList.removeAll();
	    	desks = new MainGrid[deskcount]; //初始化台数组	    	
	    	panelleftList.revalidate();
	        panelleftList.repaint();
			
			return;
		}
		
		
		String where = "only<>''";
		where += " and name='"+r+"'";
		int i = 0,j = 0,boxIndex = 0,di = 0,dl = 0,stat = 0;	

		 
		
		
		Db db = new Db();
		String[] fields = {"name","desk"};
		String[][] data = db.select("area",fields,where);
		// When db.select returns null, db.error goes to GB.alert and the old tiles stay on screen,
		// although deskcount is already 0.
		if(data == null){
			GB.alert(db.error);
			return;
		}
    
		
		
        //统计台总数
        for(i = 0;i < data.length;i++){
        	// A non-numeric desk value makes Integer.valueOf throw NumberFormatException.
        	deskcount += Integer.valueOf(data[i][1]);
        }
	    
        
        
        panelleftList.removeAll();
    	// Sized to the total so boxIndex can run across all rows. Example: rows with desk values 3
    	// and 2 give 5 slots, filled as desks 1-3 of the first row, then 1-2 of the second.
    	desks = new MainGrid[deskcount]; //初始化台数组
    	
    	
        for(j = 0;j < data.length;j++){
            dl = Integer.valueOf(data[j][1]);
            for(di = 0;di < dl;di++){
            	desks[boxIndex] = new MainGrid(this,data[j][0], di+1, deskwidth);
                
            	
            	stat = MainGrid.GetStats(data[j][0], di+1);
            	
            	if(status == 0){
            		panelleftList.add(desks[boxIndex].panelbox);
            	}else if(status == 1 && stat == 1){
            		panelleftList.add(desks[boxIndex].panelbox);
            	}else if(status == 2 && stat == 0){
            		panelleftList.add(desks[boxIndex].panelbox);
            	}
            	
            	// In-use styling is applied to every desk with stat 1, whether or not it was added
            	// to the grid.
            	if(stat == 1){
            		desks[boxIndex].SetStatsView(1); //设置使用中
            	}
            	
                boxIndex++;
            }
        }
        
        
        panelleftList.revalidate();
        panelleftList.repaint();
        // The catch covers calls made before the constructor has created every component that
        // updateview touches.
        try {
			updateview();
		} catch (Exception e) {        	
			
		}
    }
    
    
    /**
     * Refills the region selector with the placeholder followed by every area name, newest time
     * first, and returns the item count including the placeholder. It returns 1 when db.select
     * gives null or no rows; the placeholder, as the first item added, then stays selected.
     * Otherwise the previous index is restored if it still fits. On the first call the selector
     * was empty, so that index is -1 and the selection is cleared.
     */
    public int regionUpdate(){
    	int selectedIndex = region.getSelectedIndex(); //获取之前选中id
		region.removeAllItems();
		region.addItem("选择区域");
		
		String where = "only<>''";
		where += " order by `time` desc";
		
		Db db = new Db();
		String[] fields = {"name"};
		String[][] data = db.select("area",fields,where);
		
		
		
		if(data == null){
			return 1;
		}else{
			if(data.length < 1){
				return 1;
			}
		}
		
		
		
		for(int i = 0;i < data.length;i++){
			region.addItem(data[i][0]);
		}
		
		
		// Example: three areas give dl = 4, so previous indices up to 3 are restored.
		int dl = data.length+1;
		
		if(selectedIndex < dl){
			region.setSelectedIndex(selectedIndex); //设置为之前选中
		}
		
		return dl;
	}
    
    
    
}
