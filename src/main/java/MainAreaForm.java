/*
 * A modal form that adds a new area or edits an existing one, chosen by whether the key passed in
 * is empty. In edit mode it preloads the name and desk count from the area table. On submit it
 * checks the name's length and characters, blocks renaming an area that has an active order,
 * rejects duplicate names, and requires a desk count. It then updates the row, or inserts one with
 * a timestamp key, and refreshes the MainArea list and the main window.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//-------------------------------------------------
//加修改窗口..
//-------------------------------------------------
public class MainAreaForm extends JDialog
{
	JTextField tname;
	JComboBox cdesk;
	JDialog me;
	/**
	 * The key of the row being edited; an empty string means add mode, and every mode check below
	 * tests its length.
	 */
	String edit; //编辑模式原编号...
	MainArea marea;
	Main main;
	public MainAreaForm(String edits,MainArea mareas,Main pmain)
	{
		//因为编辑和增加模式不同...
		me=this;
		edit=edits;
		marea=mareas;
		main=pmain;
		if(edit.length()>0)
		{
			setTitle("修改区域"); //标题
		}
		else
		{
			setTitle("添加区域"); //标题
		}
		setModal(true); //顶层，不能操作其他窗口
		setSize(300,150); //宽高度
		setLocationRelativeTo(null); //locationRelativeTo在窗口关于父窗口居中对齐时调用，当参数为null，窗口居中对齐到屏幕中央。
		setResizable(false); //不改变窗口大小
		//---逐个加控件-一次居中--------------------------	
		JLabel lname=new JLabel("区域名称：");
		JLabel ldesk=new JLabel("桌台数量：");
		tname=new JTextField(15); //区域名称
		//下拉框选择
		String[] desks=new String[51];
		desks[0]="请选择"; //默认的第一个
		for(int i=1;i<=50;i++)
		{
			desks[i]=String.valueOf(i); //1-50
		}
		cdesk=new JComboBox(desks); //桌台数量
		Dimension size=new Dimension(170,30);
		cdesk.setPreferredSize(size); //设置下拉框大小
		// If the query fails, the constructor returns before setVisible, so the form is never
		// shown; if the key matches no row, the fields stay blank.
		if(edit.length()>0)
		{
			//读取数据
			Db db=new Db();
			String[] fields={"name","desk"}; //查询的字段
			String[][] data=db.select("area",fields,"only='"+edit+"'"); //sql查询并返回二维数据
			if(data==null)
			{
				GB.alert(db.error);
				return;
			}
			else if(data.length>=1)
			{
				//加载数据到控件中..
				tname.setText(data[0][0]);
				// Works because index equals count; a stored desk value outside 0 to 50, or one
				// that is not a number, throws here.
				cdesk.setSelectedIndex(Integer.valueOf(data[0][1])); //0 -50 桌台;
			}
		}
		//提交按钮
		JButton bnext=new JButton("添加");
		if(edit.length()>0) bnext.setText("修改");
		bnext.setPreferredSize(new Dimension(100,30)); //设置按扭大小
		//面版设置...
		JPanel panel=new JPanel();
		//加各个面板控件...
		panel.add(lname);
		panel.add(tname);
		panel.add(ldesk);
		panel.add(cdesk);
		panel.add(bnext);
		panel.setLayout(new FlowLayout(FlowLayout.CENTER,20,10)); //居中对齐，间隔
		getContentPane().add(panel);
		//---加事件-------------------------------------
		bnext.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				String name=tname.getText().trim(); //名称
				String desk=(String)cdesk.getSelectedItem(); //桌台数量
				// The trimmed name must be 1 to 6 characters; for example "  ab " becomes "ab" and
				// passes.
				if(!((name.length()>=1)&&(name.length()<=6)))
				{
					GB.alert("区域名称由1-6个字符组成");
					return;
				}
				//sql过滤
				if(GB.sqlfilter(name))
				{
					GB.alert("区域名称不能有特殊字符");
					return;
				}
				//执行其他判断...是否存在
				Db db=new Db();
				//判断修改的名称是否有在餐订单 有则不能修改
				if(edit.length()>0)
				{
				    String [] fields={"name"};
				    // Fetches the stored name so that an area with an active order (status 1) may
				    // keep its name but not change it.
				    String[][] dc=db.select("area",fields,"only='"+edit+"'");
				    if(dc==null)
				    {
				    	GB.alert("找不到数据");
				    	return;
				    }
				    else if(dc.length<1)
				    {
				    	GB.alert("找不到要修改的数据");
				    	return;
				    }
				    //判断当前状态
				    if((MainGrid.GetStats(dc[0][0])==1)&&!(name.equals(dc[0][0])))
				    {
				    	GB.alert("还有在餐订单不能修改名称");
				    	return;
				    }
				}
				
				String[] fields={"name"}; //查询的字段
				// Looks for another row with the same name; the only<>edit part leaves the row
				// being edited out, so saving it without a rename is not a duplicate.
				String[][] data=db.select("area",fields,"name='"+name+"' and only<>'"+edit+"'"); //sql查询并返回二维数据
				if(data==null)
				{
					GB.alert(db.error);
					return;
				}
				else if(data.length>=1)
				{
					GB.alert("区域名称已存在");
					return;
				}
				//桌台判断
				if(desk.equals("请选择"))
				{
					GB.alert("请选择桌台数量");
					return;
				}				
				// Both branches hide the form, reload the parent list and refresh the main window
				// only when Db returns "ok".
				if(edit.length()>0) //修改模式
				{
					//update
					fields=new String[]{"name","desk"}; //更新的字段 不能是主键.
					String[] values={name,desk}; //更新的值
					String updateok=db.update("area",fields,values,"only='"+edit+"'");
					if(updateok.equals("ok"))
					{
						GB.alert("修改成功");
						me.setVisible(false);
						marea.loaddata(); //无参调用...
						main.regionUpdate(); //刷新区域和桌台的选择
					}
					else
					{
						GB.alert(updateok);
					}
				}
				else //增加模式
				{
					//开始执行
					String only=String.valueOf(GB.times()); //获取时间戳作为唯一编号
					//查询有没有
					fields=new String[]{"only"};
					// The new key comes from GB.times(); if that key already exists, the user has
					// to submit again to get a new one.
					data=db.select("area",fields,"only='"+only+"'");
					if(data==null)
					{
						GB.alert(db.error);
						return;
					}
					else if(data.length>=1)
					{
						GB.alert("编号已存在，请重新提交!");
						return;
					}
					//开始正常提交
					fields=new String[]{"name","desk","only","time","admin","adminnickname"}; //增加的字段
					// Records the creation time and the logged-in user's name and nickname along
					// with the area's own fields.
					String[] values={name,desk,only,String.valueOf(GB.time()),GB.LoginName,GB.LoginNickname};
					String insertok=db.insert("area",fields,values);
					if(insertok.equals("ok"))
					{
						GB.alert("添加成功");
						me.setVisible(false);
						marea.loaddata(); //无参调用...
						main.regionUpdate(); //刷新区域和桌台的选择
					}
					else
					{
						GB.alert(insertok);
					}
				}
			}
		});
		//---显示窗口-------------------------------------------
		setVisible(true); //可视
	}
}
