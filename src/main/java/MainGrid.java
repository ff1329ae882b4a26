/*
 * Square tile for one numbered table (desk) in an area, showing an idle or an occupied icon.
 * Clicking it records the area and desk on Main and loads the right panel. If that panel reports
 * "off", the user is asked whether to open the table. Opening inserts an order row with state 在餐
 * and switches this tile to the occupied icon. The static GetStats methods report whether any such
 * open order exists for a desk or an area.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MainGrid  extends JPanel {
	private Image image;
	private Image imagerun;
	private int stats=0;//0关1开
	private int desk=-1;
	private String area="";
	private Main main;
	public JPanel panelbox;

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Centres a 70×70 icon: a tile 100 wide gives x = 50 - 35 = 15.
		int x = (getWidth() / 2 )-(70/2);
        int y = (getHeight() / 2)-(70/2);
        
        if(stats==0){
        	// A missing image leaves only the panel background.
        	if (image == null){
        		return;
        	}
        	g.drawImage(image, x, y, 70, 70,this);
        }else{
        	
        	if (imagerun == null){
        		return;
        	}
        	g.drawImage(imagerun, x, y, 70, 70,this);
        	
        }

	}

	public MainGrid(Main mainWindow, String areaName, int deskNum, int deskwidth) {
		
		desk=deskNum;area=areaName;main=mainWindow;
		
		//将其转换为 ImageIcon
    	ImageIcon icon = Images.base64(ImageSrc.grid());
    	image = icon.getImage(); // 转换为 Image
    	
    	ImageIcon iconrun = Images.base64(ImageSrc.gridrun());
    	imagerun = iconrun.getImage(); // 转换为 Image
    	
		setPreferredSize(new Dimension(deskwidth, deskwidth));

		JLabel label = new JLabel(String.valueOf(desk));
		label.setFont(new Font("Serif", Font.BOLD, 30));
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setVerticalAlignment(JLabel.CENTER);
		label.setForeground(Color.white);
		// The label is 10 pixels shorter than the tile so the number sits slightly above centre.
		label.setPreferredSize(new Dimension(deskwidth, deskwidth-10));
		
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The selection is stored on Main before LoadData so the right panel shows this
				// desk.
				main.areaed=area;main.grided=desk;
				main.panelright.SetGrid(area, desk);
				String re=main.panelright.LoadData();
				if(re.equals("off")){
					int ye=GB.alert("提示","还未开台，现在开台吗？");
					// Only a return value of 2 from the two-argument alert opens the table.
					if(ye==2){
						OpenTable();
					}
				}else if(!re.equals("ok")){
					GB.alert(re);
				}
			}
		});

		add(label);
		
		panelbox = this;
		
	}

	public void OpenTable(){
   	 
   	 //确定开台后
	   Db db = new Db();
	   
	   //生成编号并判断是否存在
       String only=String.valueOf(GB.times());
       
       String[] fields = { "only"};
       // The order key comes from GB.times(); an existing row with it aborts the insert.
       String[][] data = db.select("order",fields,"only='"+only+"'");
       
       if (data == null) {// 检测是否出错
           GB.alert(db.error);return ;
       }
       if (data.length > 0) {
       	GB.alert("编号已存在，请重新提交!");return ;
       }
                    
       fields = new String[] { "only", "area", "desk", "state", 
       		"time","admin","adminnickname"};
       String[] values = { only, area,String.valueOf(desk), "在餐", 
       		String.valueOf(GB.time()), 
       		GB.LoginName,GB.LoginNickname};
       
       String insertok = db.insert("order",fields,values);
       if(insertok.equals("ok")){
       	
       	// The right panel is reloaded so the new order appears there.
       	main.panelright.SetGrid(area,desk);
       	main.panelright.LoadData();
       	// Only this tile changes to the occupied icon; repaint makes paintComponent draw imagerun.
       	SetStatsView(1);revalidate();repaint();
       	
       }else{
       	GB.alert(insertok);
       }
	}
	
	public void SetStatsView(int statsValue){
		stats=statsValue;
	}
	
	/**
	 * Returns 1 if the desk has any order in state 在餐, and 0 otherwise; a failed query also counts
	 * as 0.
	 */
	public static int GetStats(String area,int desk){
		Db db = new Db();
		String[] fields = {"state" };
   	    String[][] datas = db.select("order",fields,"area='"+area+"' and desk='"+desk+"' and state='在餐'");
   	    if (datas == null) {// 检测是否出错
   	    	return 0;
   	    } else if (datas.length>0) {
   	    	return 1;
   	    }else{
   	    	return 0;
   	    }
	}

	/**
	 * Area-wide version: returns 1 if any desk in the area has an order in state 在餐.
	 */
	public static int GetStats(String area){
		Db db = new Db();
		String[] fields = {"state" };
   	    String[][] datas = db.select("order",fields,"area='"+area+"' and state='在餐'");
   	    if (datas == null) {// 检测是否出错
   	    	return 0;
   	    } else if (datas.length>0) {
   	    	return 1;
   	    }else{
   	    	return 0;
   	    }
	}
}
